package app.functions;

import core.BaseFunction;

/**
 * Callback taking no arguments and returning an untyped result.
 */
public interface Function0 extends BaseFunction {
  // abstract methods are implicitly public:
  Object invoke();
}
