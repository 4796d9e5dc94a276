/*
 * Named integer resource identifiers, grouped into nested holder classes by resource kind, so code
 * refers to a resource by field rather than by literal. The outer class and every nested class
 * have only private constructors and are never instantiated; fields are read as static members,
 * such as AppRes.string.retry. The group ranges ascend in the order the groups are declared.
 * Within each group, the values ascend in the alphabetical order of the names.
 */
package pro.obvirio.app;

public final class AppRes {
    private AppRes() {
    }

    /**
     * Six string-array ids: one per platform name, except iOS, which has two arrays, guide_ios_1
     * and guide_ios_2.
     */
    public static final class array {
        /**
         * These six values happen to be consecutive, but each one must still be read by its name,
         * never as an offset from another field.
         */
        public static int guide_android = 2130771968;
        public static int guide_ios_1 = 2130771969;
        public static int guide_ios_2 = 2130771970;
        public static int guide_linux = 2130771971;
        public static int guide_macos = 2130771972;
        public static int guide_windows = 2130771973;

        private array() {
        }
    }

    /**
     * Four drawable ids that are not consecutive: ic_notification is 2131034119 but widget_bg is
     * 2131034133. No id can be derived from another.
     */
    public static final class drawable {
        public static int ic_launcher = 2131034118;
        public static int ic_notification = 2131034119;
        public static int widget_bg = 2131034133;
        public static int widget_preview = 2131034134;

        private drawable() {
        }
    }

    /**
     * View ids. The name widget_label appears both here and in string with different values,
     * 2131099735 and 2131362065. A caller must pick the holder that matches the kind of resource
     * the API expects.
     */
    public static final class id {
        public static int widget_label = 2131099735;
        public static int widget_root = 2131099736;

        private id() {
        }
    }

    /**
     * The single layout id; it shares the widget_ prefix with the id and drawable entries.
     */
    public static final class layout {
        public static int widget_vpn = 2131230729;

        private layout() {
        }
    }

    /**
     * Two raw resource ids with consecutive values.
     */
    public static final class raw {
        public static int isrg_root_x1 = 2131296256;
        public static int isrg_root_x2 = 2131296257;

        private raw() {
        }
    }

    /**
     * Text ids, which names gather into prefix groups such as err_, history_, status_, widget_,
     * sub_ and update_. The list as a whole has gaps, for example agreement_title at 2131361805
     * followed by app_name at 2131361807. Each value must therefore be used only through its own
     * field.
     */
    public static final class string {
        public static int about_title = 2131361792;
        public static int account_by_link = 2131361793;
        public static int account_email = 2131361794;
        public static int account_telegram = 2131361795;
        public static int account_tg_id = 2131361796;
        public static int account_title = 2131361797;
        public static int active = 2131361798;
        public static int add_link_hint = 2131361799;
        public static int add_sub_first = 2131361800;
        public static int add_subscription = 2131361801;
        public static int agr_hide = 2131361802;
        public static int agr_show = 2131361803;
        public static int agreement_text = 2131361804;
        public static int agreement_title = 2131361805;
        public static int app_name = 2131361807;
        public static int btn_open_invoice = 2131361808;
        public static int cancel = 2131361816;
        public static int change_email = 2131361817;
        public static int check_again = 2131361818;
        public static int check_updates = 2131361819;
        public static int code_label = 2131361822;
        public static int code_placeholder = 2131361823;
        public static int code_sent = 2131361824;
        public static int coin_creating = 2131361825;
        public static int coin_nothing = 2131361826;
        public static int coin_search = 2131361827;
        public static int connect = 2131361828;
        public static int copied = 2131361829;
        public static int copy = 2131361830;
        public static int copy_log = 2131361831;
        public static int crypto_failed = 2131361832;
        public static int crypto_note = 2131361833;
        public static int crypto_opened = 2131361834;
        public static int crypto_pick = 2131361835;
        public static int crypto_unavailable = 2131361836;
        public static int disconnect = 2131361839;
        public static int dl_hiddify = 2131361840;
        public static int dl_hiddify_play = 2131361841;
        public static int dl_v2box_play = 2131361842;
        public static int download = 2131361843;
        public static int email_label = 2131361845;
        public static int email_placeholder = 2131361846;
        /**
         * Sixteen consecutive ids run from err_bad_email at 2131361847 to err_too_many at
         * 2131361862.
         */
        public static int err_bad_email = 2131361847;
        public static int err_bad_request = 2131361848;
        public static int err_code_empty = 2131361849;
        public static int err_disposable = 2131361850;
        public static int err_email_empty = 2131361851;
        public static int err_forbidden = 2131361852;
        public static int err_invalid_code = 2131361853;
        public static int err_logout_vpn = 2131361854;
        public static int err_network = 2131361855;
        public static int err_server = 2131361856;
        public static int err_session_expired = 2131361857;
        public static int err_tg_expired = 2131361858;
        public static int err_tg_not_installed = 2131361859;
        public static int err_tg_wait_minute = 2131361860;
        public static int err_timeout = 2131361861;
        public static int err_too_many = 2131361862;
        public static int expired = 2131361863;
        public static int get_code = 2131361864;
        public static int go_plans = 2131361865;
        public static int guide_ios_m1 = 2131361866;
        public static int guide_ios_m2 = 2131361867;
        public static int guide_ios_note = 2131361868;
        public static int guide_title = 2131361869;
        /**
         * Fifteen consecutive ids run from history_back to history_year3. Because ordering is
         * alphabetical, history_year10 comes before history_year3.
         */
        public static int history_back = 2131361870;
        public static int history_card = 2131361871;
        public static int history_crypto = 2131361872;
        public static int history_empty = 2131361873;
        public static int history_failed = 2131361874;
        public static int history_link = 2131361875;
        public static int history_loading = 2131361876;
        public static int history_other = 2131361877;
        public static int history_paid = 2131361878;
        public static int history_review = 2131361879;
        public static int history_rub = 2131361880;
        public static int history_title = 2131361881;
        public static int history_waiting = 2131361882;
        public static int history_year10 = 2131361883;
        public static int history_year3 = 2131361884;
        public static int howto_text = 2131361885;
        public static int howto_title = 2131361886;
        public static int later = 2131361889;
        public static int link_after = 2131361890;
        public static int link_label = 2131361891;
        public static int link_label_main = 2131361892;
        public static int link_label_onexray = 2131361893;
        public static int link_label_v2box = 2131361894;
        public static int links_title = 2131361895;
        public static int loading_account = 2131361896;
        public static int loading_account_text = 2131361897;
        public static int log_hint = 2131361898;
        public static int login_by_link = 2131361899;
        public static int login_by_link_hide = 2131361900;
        public static int login_hint = 2131361901;
        public static int login_telegram = 2131361902;
        public static int login_title = 2131361903;
        public static int logo = 2131361904;
        public static int logout = 2131361905;
        /**
         * Four nav labels with the same names as the four NavIcons getters: guide, help, home and
         * plans.
         */
        public static int nav_guide = 2131361963;
        public static int nav_help = 2131361964;
        public static int nav_home = 2131361965;
        public static int nav_plans = 2131361966;
        public static int no_sub_text = 2131361968;
        public static int node_auto = 2131361969;
        public static int node_auto_sub = 2131361970;
        public static int open_link_failed = 2131361972;
        public static int open_site_failed = 2131361973;
        public static int open_site_pay = 2131361974;
        public static int or_divider = 2131361975;
        /**
         * Five platform names, matching the platforms of the guide_ entries in array.
         */
        public static int os_android = 2131361976;
        public static int os_ios = 2131361977;
        public static int os_linux = 2131361978;
        public static int os_macos = 2131361979;
        public static int os_windows = 2131361980;
        public static int pay = 2131361981;
        public static int pay_crypto = 2131361982;
        public static int pay_failed = 2131361983;
        public static int pay_hint = 2131361984;
        public static int pay_open_failed = 2131361985;
        public static int pay_opened = 2131361986;
        public static int plan_360d = 2131361987;
        public static int plan_360d_10dev = 2131361988;
        public static int plan_days = 2131361989;
        public static int plan_max = 2131361990;
        public static int plans_load_failed = 2131361991;
        public static int plans_need_login = 2131361992;
        public static int plans_title = 2131361993;
        public static int price_fmt = 2131361994;
        public static int refresh = 2131361997;
        public static int resend_code = 2131361998;
        public static int resend_in = 2131361999;
        public static int retry = 2131362000;
        public static int revoke = 2131362001;
        public static int revoke_confirm = 2131362002;
        public static int revoke_done = 2131362003;
        public static int revoke_title = 2131362004;
        public static int revoke_yes = 2131362005;
        public static int servers = 2131362007;
        public static int servers_locked = 2131362008;
        public static int sign_in = 2131362009;
        public static int stats_copy = 2131362013;
        public static int stats_empty = 2131362014;
        public static int stats_hint = 2131362015;
        public static int stats_title = 2131362016;
        /**
         * Five status labels. The widget_ group further down has connected, connecting,
         * disconnected and error, with no disconnecting entry.
         */
        public static int status_connected = 2131362018;
        public static int status_connecting = 2131362019;
        public static int status_disconnected = 2131362020;
        public static int status_disconnecting = 2131362021;
        public static int status_error = 2131362022;
        public static int sub_active = 2131362023;
        public static int sub_expired_on = 2131362024;
        public static int sub_none = 2131362025;
        public static int sub_title = 2131362026;
        public static int sub_unlimited = 2131362027;
        public static int sub_update_failed = 2131362028;
        public static int subscription = 2131362029;
        public static int support_btn = 2131362030;
        public static int support_fallback = 2131362031;
        public static int support_text = 2131362032;
        public static int support_title = 2131362033;
        public static int support_unknown = 2131362034;
        public static int tg_copy_link = 2131362038;
        public static int tg_open_again = 2131362039;
        public static int tg_waiting_text = 2131362040;
        public static int tg_waiting_title = 2131362041;
        public static int try_again = 2131362044;
        public static int ui_lang = 2131362045;
        public static int understood = 2131362046;
        public static int update_available = 2131362047;
        public static int update_browser_failed = 2131362048;
        public static int update_check_failed = 2131362049;
        public static int update_hint = 2131362050;
        public static int update_latest = 2131362051;
        public static int used = 2131362052;
        public static int used_of = 2131362053;
        public static int used_unlimited = 2131362054;
        public static int valid_until = 2131362055;
        public static int version_check = 2131362056;
        public static int version_line = 2131362057;
        public static int vpn_permission_denied = 2131362058;
        public static int widget_connected = 2131362059;
        public static int widget_connecting = 2131362060;
        public static int widget_description = 2131362061;
        public static int widget_disconnected = 2131362062;
        public static int widget_error = 2131362063;
        public static int widget_hint = 2131362064;
        public static int widget_label = 2131362065;
        public static int widget_title = 2131362066;

        private string() {
        }
    }

    public static final class style {
        /**
         * The single style id.
         */
        public static int Theme_Obvirio = 2131427338;

        private style() {
        }
    }

    /**
     * Two XML resource ids, in alphabetical order like the other groups.
     */
    public static final class xml {
        public static int network_security_config = 2131558400;
        public static int vpn_widget_info = 2131558401;

        private xml() {
        }
    }
}
