package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f040065;

    public static final int cardCornerRadius = 0x7f040066;

    public static final int cardElevation = 0x7f040067;

    public static final int cardMaxElevation = 0x7f040068;

    public static final int cardPreventCornerOverlap = 0x7f040069;

    public static final int cardUseCompatPadding = 0x7f04006a;

    public static final int cardViewStyle = 0x7f04006b;

    public static final int contentPadding = 0x7f0400ba;

    public static final int contentPaddingBottom = 0x7f0400bb;

    public static final int contentPaddingLeft = 0x7f0400bc;

    public static final int contentPaddingRight = 0x7f0400bd;

    public static final int contentPaddingTop = 0x7f0400be;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f060034;

    public static final int cardview_light_background = 0x7f060035;

    public static final int cardview_shadow_end_color = 0x7f060036;

    public static final int cardview_shadow_start_color = 0x7f060037;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f0702ac;

    public static final int cardview_default_elevation = 0x7f0702ad;

    public static final int cardview_default_radius = 0x7f0702ae;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f11000f;

    public static final int CardView = 0x7f1100c9;

    public static final int CardView_Dark = 0x7f1100ca;

    public static final int CardView_Light = 0x7f1100cb;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f040065, 0x7f040066, 0x7f040067, 0x7f040068, 0x7f040069, 0x7f04006a, 0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f0400be };

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
