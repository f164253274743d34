package app.dialog;

public abstract class TimeFormats {

    /**
     * Built once when the class loads. cachedFormat starts null.
     */
    public static final q7.d_2 defaultFormat = q7.c_2.a(3);

    public static q7.d_2 cachedFormat = null;

    static {
        q7.c_2.a(1);
        q7.c_2.b("M.d");
        q7.c_2.b("H:mm");
        q7.c_2.b("h:mm a");
        q7.c_2.b("HHmm");
        q7.c_2.b("h:mma");
        q7.c_2.b("h:mm");
        q7.c_2.b("a");
        q7.c_2.b("H:00");
        q7.c_2.b("H");
        q7.c_2.b("ha");
    }
}
