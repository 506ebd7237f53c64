package app.functions;

import core.BaseFunction;

/**
 * Callback taking two untyped arguments and returning an untyped result.
 */
public interface Function2 extends BaseFunction {
  // abstract methods are implicitly public:
  Object invoke(Object arg1, Object arg2);

}
