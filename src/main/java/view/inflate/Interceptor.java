package view.inflate;

public interface Interceptor {

  Response intercept(Chain chain);

  interface Chain {

    InflateRequest getRequest();

    Response proceed(InflateRequest inflateRequest);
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
   * Evaluated when the interface is initialised. It touches Holder.INSTANCE, which loads Holder,
   * and is always true.
   */
  boolean initialized = Interceptor.initialize();
}
