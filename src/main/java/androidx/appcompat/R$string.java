/*
 * Maps string resource names to fixed integer IDs, as static final int fields of a class that is
 * never instantiated. Some fields get their value where they are declared and are compile-time
 * constants. The rest are blank finals that the static initializer assigns once, when the class is
 * initialized. Callers read the fields by name; the IDs do not follow declaration order.
 */
package androidx.appcompat;

public final class R$string {
    /**
     * Assigned where it is declared, so this is a compile-time constant that javac copies into
     * every class that reads it; changing the value needs those classes recompiled.
     */
    public static final int search_menu_title = 0x7f0f00a5;
    /**
     * Blank final: it has no value here and takes one in the static block, so it is not a constant
     * expression and is read from this class when used.
     */
    public static final int abc_searchview_description_search;
    public static final int abc_activitychooserview_choose_application;
    public static final int abc_shareactionprovider_share_with_application;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_bar_home_description = 0x7f0f0000;

    /**
     * Also blank finals, each set exactly once in the static block below.
     */
    public static final int abc_capital_on;
    public static final int abc_capital_off;
    public static final int abc_shareactionprovider_share_with;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;

    public static final int abc_action_menu_overflow_description = 0x7f0f0002;
    public static final int abc_action_mode_done = 0x7f0f0003;
    public static final int abc_toolbar_collapse_description = 0x7f0f001a;

    /**
     * These IDs are out of numeric order, so lookups must go by field name, not position.
     */
    public static final int abc_searchview_description_voice = 0x7f0f0017;
    public static final int abc_searchview_description_query = 0x7f0f0014;
    public static final int abc_searchview_description_clear = 0x7f0f0013;
    public static final int abc_searchview_description_submit = 0x7f0f0016;

    public static final int abc_search_hint = 0x7f0f0012;

    static {
        // Runs once at class initialization, which the first read of any blank field triggers;
        // leaving out or repeating an assignment fails compilation.
        abc_searchview_description_search = 0x7f0f0015;
        abc_activitychooserview_choose_application = 0x7f0f0005;
        abc_shareactionprovider_share_with_application = 0x7f0f0019;
        abc_action_bar_up_description = 0x7f0f0001;
        abc_capital_on = 0x7f0f0007;
        abc_capital_off = 0x7f0f0006;
        abc_shareactionprovider_share_with = 0x7f0f0018;
        abc_activity_chooser_view_see_all = 0x7f0f0004;
        abc_menu_function_shortcut_label = 0x7f0f000c;
        abc_menu_delete_shortcut_label = 0x7f0f000a;
        abc_menu_shift_shortcut_label = 0x7f0f000e;
        abc_prepend_shortcut_label = 0x7f0f0011;
        abc_menu_sym_shortcut_label = 0x7f0f0010;
        abc_menu_alt_shortcut_label = 0x7f0f0008;
        abc_menu_space_shortcut_label = 0x7f0f000f;
        abc_menu_enter_shortcut_label = 0x7f0f000b;
        abc_menu_ctrl_shortcut_label = 0x7f0f0009;
        abc_menu_meta_shortcut_label = 0x7f0f000d;
    }

    /** 空构造器 */
    private R$string() {
    }
}
