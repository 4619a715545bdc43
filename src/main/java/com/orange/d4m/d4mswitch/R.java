package com.orange.d4m.d4mswitch;

public final class R {
    public static final class attr {
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_bg_selector=0x7f01009f;
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_font_color=0x7f01009d;
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_text_off=0x7f0100a1;
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_text_on=0x7f0100a0;
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_theme=0x7f010020;
        /**
         * <p>May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int d4m_switch_trapeze_selector=0x7f01009e;
    }
    public static final class dimen {
        public static final int switch_min_width=0x7f06003d;
        public static final int thumb_text_padding=0x7f060043;
    }
    public static final class drawable {
        public static final int d4m_switch_bg=0x7f0201c5;
        public static final int d4m_switch_bg_disabled=0x7f0201c6;
        public static final int d4m_switch_bg_disabled_focused=0x7f0201c7;
        public static final int d4m_switch_bg_focused=0x7f0201c8;
        public static final int d4m_switch_bg_selector=0x7f0201c9;
        public static final int d4m_switch_thumb=0x7f0201ca;
        public static final int d4m_switch_thumb_activated=0x7f0201cb;
        public static final int d4m_switch_thumb_disabled=0x7f0201cc;
        public static final int d4m_switch_thumb_pressed=0x7f0201cd;
        public static final int d4m_switch_trapeze_selector=0x7f0201ce;
    }
    public static final class id {
        public static final int holder_key=0x7f0d0006;
        public static final int position_key=0x7f0d0007;
    }
    public static final class string {
        public static final int switch_off=0x7f05042b;
        public static final int switch_on=0x7f05042c;
    }
    public static final class style {
        public static final int D4M_SwitchStyle=0x7f090060;
        public static final int d4m_switch_style=0x7f0900b4;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a Switch.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Switch_d4m_switch_bg_selector com.orange.d4m.widget:d4m_switch_bg_selector}</code></td><td></td></tr>
         * <tr><td><code>{@link #Switch_d4m_switch_font_color com.orange.d4m.widget:d4m_switch_font_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #Switch_d4m_switch_text_off com.orange.d4m.widget:d4m_switch_text_off}</code></td><td></td></tr>
         * <tr><td><code>{@link #Switch_d4m_switch_text_on com.orange.d4m.widget:d4m_switch_text_on}</code></td><td></td></tr>
         * <tr><td><code>{@link #Switch_d4m_switch_trapeze_selector com.orange.d4m.widget:d4m_switch_trapeze_selector}</code></td><td></td></tr>
         * </table>
         * @see #Switch_d4m_switch_bg_selector
         * @see #Switch_d4m_switch_font_color
         * @see #Switch_d4m_switch_text_off
         * @see #Switch_d4m_switch_text_on
         * @see #Switch_d4m_switch_trapeze_selector
         */
        public static final int[] Switch = {
            0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0,
            0x7f0100a1
        };
        /**
         * <p>
         * May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name com.orange.d4m.widget:d4m_switch_bg_selector
         */
        public static final int Switch_d4m_switch_bg_selector = 2;
        /**
         * <p>
         * May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name com.orange.d4m.widget:d4m_switch_font_color
         */
        public static final int Switch_d4m_switch_font_color = 0;
        /**
         * <p>
         * May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name com.orange.d4m.widget:d4m_switch_text_off
         */
        public static final int Switch_d4m_switch_text_off = 4;
        /**
         * <p>
         * May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name com.orange.d4m.widget:d4m_switch_text_on
         */
        public static final int Switch_d4m_switch_text_on = 3;
        /**
         * <p>
         * May be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         * @attr name com.orange.d4m.widget:d4m_switch_trapeze_selector
         */
        public static final int Switch_d4m_switch_trapeze_selector = 1;
    }
}
