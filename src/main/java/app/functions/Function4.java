package app.functions;

import core.BaseFunction;

/**
 * Callback taking four untyped arguments and returning an untyped result.
 */
public interface Function4 extends BaseFunction {
  // abstract methods are implicitly public:
  Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
