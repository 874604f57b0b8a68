/*
 * Drives ContinuationImpl frames with logging continuations to check that resuming runs frames
 * inner to outer until one suspends, that intercepted() asks the interceptor once and releases its
 * result when the frame completes, and that RestrictedSuspendLambda names itself and refuses a
 * non-empty context. The shared log's order is what the tests assert.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class ContinuationFramesTest {
  private final List<Object> log = new ArrayList<>();

  /**
   * The outermost completion: it records its result and goes no further.
   */
  private Continuation top(CoroutineContext context) {
    return new Continuation() {
      public CoroutineContext getContext() { return context; }
      public void resumeWith(Object result) { log.add("top " + result); }
    };
  }

  /**
   * Logs the result it resumes with and returns answer, which goes on to completion unless it is
   * the suspended marker.
   */
  private ContinuationImpl frame(String name, Object answer, Continuation completion) {
    return new ContinuationImpl(completion) {
      protected Object invokeSuspend(Object result) {
        log.add(name + " " + result);
        return answer;
      }
    };
  }

  @Test
  public void resumeUnwindsFramesUntilOneSuspends() {
    Continuation top = top(EmptyCoroutineContext.INSTANCE);
    // inner gets go and returns x, outer gets x and returns y, and top receives y.
    frame("inner", "x", frame("outer", "y", top)).resumeWith("go");
    assertEquals(List.of("inner go", "outer x", "top y"), log);
    log.clear();
    // Returning COROUTINE_SUSPENDED stops the unwinding, so outer and top never run.
    frame("inner", IntrinsicsKt.getCOROUTINE_SUSPENDED(), frame("outer", "y", top)).resumeWith("go");
    assertEquals(List.of("inner go"), log);
  }

  @Test
  public void interceptedIsCachedAndReleasedOnceTheFrameCompletes() {
    Continuation wrapper = top(null);
    class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
      Interceptor() { super(ContinuationInterceptor.Key); }
      public Continuation interceptContinuation(Continuation c) { log.add("intercept"); return wrapper; }
      public void releaseInterceptedContinuation(Continuation c) { log.add(c == wrapper ? "release" : "?"); }
    }
    ContinuationInterceptor interceptor = new Interceptor();
    ContinuationImpl frame = frame("f", "done", top(interceptor));
    assertSame(wrapper, frame.intercepted());
    // The log shows one intercept, so this second call used the cached wrapper.
    assertSame(wrapper, frame.intercepted());
    frame.resumeWith("go");
    // Release comes after the frame's invokeSuspend and before its completion is resumed.
    assertEquals(List.of("intercept", "f go", "release", "top done"), log);
    assertSame(CompletedContinuation.INSTANCE, frame.intercepted());
  }

  @Test
  public void restrictedLambdaNamesItsFrameAndRejectsAContext() {
    class Lambda extends RestrictedSuspendLambda {
      Lambda(Continuation c) { super(1, c); }
      protected Object invokeSuspend(Object result) { return result; }
    }
    assertEquals("Continuation at " + Lambda.class.getName(), new Lambda(top(EmptyCoroutineContext.INSTANCE)).toString());
    try {
      // An element with a new key makes the context non-empty, so the constructor must throw.
      new Lambda(top(new AbstractCoroutineContextElement(new CoroutineContext.Key<CoroutineContext.Element>() { }) { }));
      throw new AssertionError("a non-empty context was accepted");
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("EmptyCoroutineContext"));
    }
  }
}
