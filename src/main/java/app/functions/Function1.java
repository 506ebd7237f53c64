package app.functions;

import core.BaseFunction;

/**
 * Callback taking one untyped argument and returning an untyped result.
 */
public interface Function1 extends BaseFunction {
  // abstract methods are implicitly public:
  Object invoke(Object arg1);
}
