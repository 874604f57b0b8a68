/*
 * Name tables that turn integer slots into asset names: the position of a string in an array is
 * the index callers pass to the asset store. GameAssets reads FONT_NAMES to build font file paths,
 * ATLAS_NAMES to build both the atlas file and its matching particle file, NINE_PATCH_NAMES for
 * patch lookups inside an atlas, and REGION_NAMES for region lookups. Several region names repeat
 * because each copy is looked up in a different atlas and fills its own slot.
 */
package app.assets;

public abstract class AssetPaths {
    /**
     * Background image names; each entry already carries its file extension.
     */
    public static final String[] BACKGROUND_NAMES = new String[]{"bg_menu0.jpg", "bg_menu1.jpg", "bg_game0.jpg", "bg_game1.jpg"};

    /**
     * Positions 0 and 1 match the two font slots in GameAssets; loadFont(1) reads
     * data/fonts/numbers64.png and data/fonts/numbers64.fnt.
     */
    public static final String[] FONT_NAMES = new String[]{"base", "numbers64"};

    /**
     * Eight names for the eight atlas slots. Index 2 is the ui atlas, which supplies nine-patches
     * 5 to 11, and index 4 is the buttons atlas, which supplies nine-patches 0 to 4.
     */
    public static final String[] ATLAS_NAMES = new String[]{"objects", "blocks", "ui", "particle", "buttons", "gui", "box", "logo"};

    /**
     * Names keep the .9 suffix because they are passed unchanged to TextureAtlas.createPatch; the
     * twelve entries fill the twelve nine-patch slots.
     */
    public static final String[] NINE_PATCH_NAMES = new String[]{"9button_blue.9",
            "9button_green.9",
            "9button_red.9",
            "icon_empty.9",
            "9button_yellow.9",
            "title.9",
            "bg.9",
            "dialog.9",
            "half_btn.9",
            "title2.9",
            "dark_bg.9",
            "light_bg.9"};

    /**
     * Slot names for the 220-entry regions array, grouped by atlas as regionStart and regionEnd
     * assign them: 0-77 objects, 78-85 blocks, 86-113 ui, 114-117 box, 118 logo, 119-141 buttons
     * and 142-219 gui. The digits appear at 103 and again at 178 because they come from the ui and
     * gui atlases into separate slots. Slot 138 is the one region that loadAtlasRegion leaves
     * unflipped.
     */
    public static final String[] REGION_NAMES = new String[]{
            "red1", "green1", "blue1", "yellow1", "purple1", "orange1", "strawberry", "red_ver1", "green_ver1", "blue_ver1", "yellow_ver1", "purple_ver1", "orange_ver1", "red_hor1", "green_hor1", "blue_hor1", "yellow_hor1", //0..16
            "purple_hor1", "orange_hor1", "block_lock", "block_fill", "block2_fill", "cap01_orange", "cap02_orange", "cap03_orange", "light", "color_bomb1", "line_bomb1", "spider00", "spider01",//17..29
            "spider02", "spider03", "spider04", "red01", "red02", "red03", "red04", "red05", "green01", "green02", "green03", "green04", "green05", "blue01", "blue02", "blue03", "blue04", "blue05", //30..47
            "yellow01", "yellow02", "yellow03", "yellow04", "yellow05", "purple01", "purple02", "purple03", "purple04", "purple05", "orange01", "orange02", "orange03", "orange04", "orange05", //48..62
            "fireball_hor", "fireball_ver", "popup0", "popup1", "popup2", "popup3", "block1", "block2", "basket_color1", "basket_color2", "basket_color3", "basket_nocolor", "hide0", "hide1",//63..76
            "hide2", "back1", "back2", "back3", "back4", "back5", "back6", "back7", "back8", "frame_top", "frame_left", "frame_right", "frame_bottom", "map_frame_bottom1", "map_frame_bottom2", //77..91
            "map_frame_left", "map_frame_right", "map_door", "map_plate", "map_star", "map_strawberry", "map_lock", "character1", "character2", "character3", "avatar", //92..102
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "plus",//103..113
            "gift_opened", "gift_closed", "banner1", "banner2", "logo", "icon_red_cross", "star01_outline", "star01_place_outline", "icon_exit", "icon_settings", "icon_help", "icon_sound_on", "icon_sound_off", "icon_music_on", //114...127
            "icon_music_off", "dot", "coin", "icon_back", "icon_info", "icon_mail", "icon_giveme5", "icon_escape", "icon_avatar_on", "icon_avatar_off", "9button_green.9", "coins1", //128..139
            "coins2", "coins3", "flags", "frame_bottom", "frame_left", "frame_right", "frame_top", "place_number", "plank", "rope", "rope2", "text_bg", //140...151
            "sbar00", "sbar01", "sbar02", "sbar03", "sbar04", "sbar05", "sbar06", "sbar07", "sbar08", "sbar09", "sbar10", "sbar11",//152...163
            "star1_on", "star1_off", "star2_on", "star2_off", "star3_on", "star3_off", "button_shadow", "task_bg", "hor_left", "hor_right", "hor_plank_left", "hor_plank_right", "hor_plank_right2", "hor_rope",//164..177
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "block1", "block2", "block_fill", "block2_fill", "block_lock", "spider00", //178..193
            "red1", "green1", "blue1", "yellow1", "purple1", "orange1", "strawberry", "basket_color1", "basket_color2", "basket_color3", "color1", "line1", "bonus4", "popup0", "cap"//194...208
            , "extra_moves1", "extra_moves2", "spoon1", "spoon2", "knife1", "knife2", "scapula1", "scapula2", "empty_booster", "check_on1", "check_off1" //209...219
    };

}
