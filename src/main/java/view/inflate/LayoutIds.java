package view.inflate;

public final class LayoutIds {
  // Resource id value.
  public final static int layoutId;

  static {

      // The id is fixed in source rather than read from R, so it changes only when edited here.
      layoutId = 2131297457;
  }
}
