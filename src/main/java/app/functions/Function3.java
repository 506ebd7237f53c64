package app.functions;

import core.BaseFunction;

/**
 * Callback taking three untyped arguments and returning an untyped result.
 */
public interface Function3 extends BaseFunction {
  // abstract methods are implicitly public:
  Object invoke(Object arg1, Object arg2, Object arg3);
}
