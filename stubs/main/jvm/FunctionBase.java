// Stand-in for kotlin.jvm.internal.FunctionBase (Kotlin stdlib).
package jvm;

public interface FunctionBase {
  int getArity();
}
