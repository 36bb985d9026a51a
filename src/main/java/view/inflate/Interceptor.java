/*
 * Defines a step that can handle a view inflation request. Chain gives the current request and
 * passes a request on through proceed.
 */
package view.inflate;

import io.github.inflationx.viewpump.InflateResult;

public interface Interceptor {

  InflateResult intercept(Chain chain);

  interface Chain {

    InflateRequest getRequest();

    InflateResult proceed(InflateRequest inflateRequest);
  }

  final class Holder {
    static final Holder INSTANCE = new Holder();

    private Holder() {
    }

  }

  static boolean initialize()  {
    Holder holder = Holder.INSTANCE;
    return true;
  }
  /**
   * Interface fields are implicitly static and final, so initialize runs once, when the interface
   * is initialised.
   */
  boolean initialized = Interceptor.initialize();
}
