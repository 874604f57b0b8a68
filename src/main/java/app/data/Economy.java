package app.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;

import app.game.Option;

/**
 * Coins, boosters (0 extra moves, 1 spoon, 2 knife, 3 spatula), the free gift and ad removal,
 * kept in the "economy" preferences. Reward codes: 4 removes ads, 6 to 9 are the coin packs.
 */
public class Economy {
    private static final long GIFT_TIME = 30 * 60 * 1000L;
    private static final int[] PRICES = {50, 40, 40, 30};
    private static final int[] AMOUNTS = {200, 500, 1200, 3000};
    private static final String[] DEFAULT_PRICES = {"$0.99", "$1.99", "$3.99", "$7.99"};
    private static Economy instance;
    private final Preferences prefs = Gdx.app.getPreferences("economy");
    private int coins = prefs.getInteger("coins", 100);
    private final int[] boosters = new int[4];
    private long giftTime = prefs.getLong("giftTime", 0);
    private int pendingBonus = prefs.getInteger("pendingBonus", 0);
    private boolean adFree = prefs.getBoolean("adFree", false);
    private ArrayList<Option> storeItems;
    private int giftSeconds;

    private Economy() {
        for (int i = 0; i < boosters.length; i++) {
            boosters[i] = prefs.getInteger("booster" + i, 3);
        }
        update();
    }

    public static void init() {
        instance = new Economy();
    }

    public static Economy getInstance() {
        return instance;
    }

    private void save() {
        prefs.putInteger("coins", coins);
        for (int i = 0; i < boosters.length; i++) {
            prefs.putInteger("booster" + i, boosters[i]);
        }
        prefs.putLong("giftTime", giftTime);
        prefs.putInteger("pendingBonus", pendingBonus);
        prefs.putBoolean("adFree", adFree);
        prefs.flush();
    }

    /**
     * Coins in the pack with this reward code; 0 for other codes.
     */
    public static int getAmount(int code) {
        return code >= 6 && code <= 9 ? AMOUNTS[code - 6] : 0;
    }

    public void onPurchased(int code) {
        if (code == 4) {
            adFree = true;
        } else {
            coins += getAmount(code);
        }
        save();
    }

    public boolean isAdFree() {
        return adFree;
    }

    public int getCoins() {
        return coins;
    }

    public void addCoins(int amount) {
        coins += amount;
        save();
    }

    public ArrayList<Option> getStoreItems() {
        return storeItems;
    }

    public void setStoreItems(ArrayList<Option> items) {
        storeItems = items;
    }

    /**
     * The coin packs at list prices, for when the store has not answered.
     */
    public ArrayList<Option> getDefaultOptions() {
        ArrayList<Option> options = new ArrayList<Option>();
        for (int code = 6; code <= 9; code++) {
            options.add(new Option(code, DEFAULT_PRICES[code - 6], getAmount(code)));
        }
        return options;
    }

    /**
     * Counts the gift down: giftSeconds are the seconds left until it can be collected.
     */
    public void update() {
        giftSeconds = (int) Math.max(0, (giftTime - System.currentTimeMillis() + 999) / 1000);
    }

    public int getGiftSeconds() {
        return giftSeconds;
    }

    /**
     * Locks the gift for GIFT_TIME from now.
     */
    public void restock() {
        giftTime = System.currentTimeMillis() + GIFT_TIME;
        save();
        update();
    }

    /**
     * The countdown as "m:ss" while the gift is locked, else null.
     */
    public String getRewardLabel() {
        return giftSeconds > 0 ? giftSeconds / 60 + ":" + String.format("%02d", giftSeconds % 60) : null;
    }

    public int getPendingBonus() {
        return pendingBonus;
    }

    public void setPendingBonus(int bonus, boolean save) {
        pendingBonus = bonus;
        if (save) {
            save();
        }
    }

    public int getExtraMoves() {
        return boosters[0];
    }

    public int getSpoons() {
        return boosters[1];
    }

    public int getKnives() {
        return boosters[2];
    }

    public int getSpatulas() {
        return boosters[3];
    }

    public static int getExtraMovesPrice() {
        return PRICES[0];
    }

    public static int getSpoonPrice() {
        return PRICES[1];
    }

    public static int getKnifePrice() {
        return PRICES[2];
    }

    public static int getSpatulaPrice() {
        return PRICES[3];
    }

    /**
     * Spends an extra-moves booster if there is one.
     */
    public boolean consumeExtraMoves() {
        if (boosters[0] <= 0) {
            return false;
        }
        boosters[0]--;
        save();
        return true;
    }

    public void useSpoon() {
        boosters[1]--;
        save();
    }

    public void useKnife() {
        boosters[2]--;
        save();
    }

    public void useSpatula() {
        boosters[3]--;
        save();
    }

    /**
     * Buys one booster n (0 to 3) if the coins cover its price.
     */
    public boolean buyBooster(int n) {
        if (coins < PRICES[n]) {
            return false;
        }
        coins -= PRICES[n];
        boosters[n]++;
        save();
        return true;
    }
}
