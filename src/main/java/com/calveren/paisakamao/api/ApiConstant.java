/*
 * Holds the relative endpoint paths of the server API as string constants, grouped into nested
 * holder classes by feature area. ApiService uses them inside Retrofit annotations, and annotation
 * values must be compile-time constants, so each entry has to stay a static final String literal
 * or constant expression. Every path shares the optimized_api prefix and has no leading slash, so
 * Retrofit resolves it against the path of the configured base URL.
 */
package com.calveren.paisakamao.api;

/**
 * The outer class only namespaces the groups; a path is referenced as ApiConstant.Group.NAME, for
 * example ApiConstant.User.LOGIN.
 */
public class ApiConstant {

    /**
     * The private constructor blocks instantiation, since every member is static and an instance
     * would carry nothing.
     */
    private ApiConstant() {}

    /**
     * REGISTER here is the account-creation POST and is distinct from Verification.REGISTER, a
     * pre-check GET, so the two must not be swapped. UPDATE_PROFILE is shared by the name update
     * and the password update in ApiService.
     */
    public static class User {

        public static final String REGISTER = "optimized_api/post_user_register";
        public static final String LOGIN = "optimized_api/get_user_login";
        public static final String USERS_SUMMARY = "optimized_api/get_user_summary";
        public static final String PROFILE = "optimized_api/get_user_profile";
        public static final String UPDATE_PROFILE = "optimized_api/update_user_profile";
        public static final String UPDATE_PHOTO = "optimized_api/update_user_photo";
        public static final String RESET_PASSWORD = "optimized_api/reset_password";

        private User() {}
    }

    /**
     * ApiService calls each of these with GET query parameters and reads the reply as a UserModel.
     */
    public static class Verification {

        public static final String REFER = "optimized_api/verify_refer";
        public static final String REGISTER = "optimized_api/verify_register";
        public static final String MOBILE = "optimized_api/verify_mobile";

        private Verification() {
        }
    }

    public static class Notification {

        public static final String GET = "optimized_api/get_notification";

        private Notification() {
        }
    }

    /**
     * DEPOSIT and BALANCE are separate paths even though ApiService sends both the same form
     * fields. ADD_MONEY is the only one posted as multipart.
     */
    public static class Payment {

        public static final String ADD_MONEY = "optimized_api/add_money";
        public static final String PAYMENT_MODE = "optimized_api/get_payment_mode";
        public static final String WITHDRAW = "optimized_api/post_withdraw";
        public static final String DEPOSIT = "optimized_api/post_deposit";
        public static final String BALANCE = "optimized_api/post_balance";

        private Payment() {
        }
    }

    public static class Transaction {

        public static final String GET_ALL = "optimized_api/get_all_transaction";
        public static final String GET = "optimized_api/get_transaction";
        public static final String STATISTICS = "optimized_api/get_statistics";

        private Transaction() {
        }
    }

    public static class Leaderboard {

        public static final String GET = "optimized_api/get_leaderboard";
        public static final String MY_RANK = "optimized_api/get_my_rank";

        private Leaderboard() {
        }
    }

    /**
     * POST_FOLLOWING is the only write in this group; the other three are paged GET lists.
     */
    public static class Social {

        public static final String USERS = "optimized_api/get_users";
        public static final String POST_FOLLOWING = "optimized_api/post_following";
        public static final String FOLLOWING = "optimized_api/get_following";
        public static final String FOLLOWERS = "optimized_api/get_followers";

        private Social() {
        }
    }

    /**
     * JOIN is shared by both join methods in ApiService, which differ only in the participant slot
     * keys they send.
     */
    public static class Contest {

        public static final String UPCOMING = "optimized_api/get_contest_upcoming";
        public static final String ONGOING = "optimized_api/get_contest_ongoing";
        public static final String COMPLETED = "optimized_api/get_contest_completed";
        public static final String PREDICTION_HISTORY = "optimized_api/get_prediction_history";
        public static final String JOIN = "optimized_api/post_join_contest";
        public static final String SEARCH_PARTICIPANT = "optimized_api/search_participant";
        public static final String DELETE_PARTICIPANT = "optimized_api/delete_participant";
        public static final String PREVIOUS_HISTORY = "optimized_api/get_previous_history";

        private Contest() {
        }
    }

    /**
     * Each path is fetched with purchase_key alone. Every path except DETAILS is parsed into
     * ConfigurationModel.
     */
    public static class AppInfo {

        public static final String DETAILS = "optimized_api/get_app_details";
        public static final String FAQ = "optimized_api/get_faq";
        public static final String ABOUT_US = "optimized_api/get_about_us";
        public static final String TERMS_CONDITION = "optimized_api/get_terms_condition";
        public static final String PRIVACY_POLICY = "optimized_api/get_privacy_policy";
        public static final String LEGAL_POLICY = "optimized_api/get_legal_policy";
        public static final String RULES = "optimized_api/get_rules";

        private AppInfo() {
        }
    }
}
