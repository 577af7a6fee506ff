/*
 * Gives the helper package names for the app resources it uses, grouped in nested classes laid out
 * like R's own, such as ResourceIds.string.cancel. Each field copies the matching R constant, so
 * its value always follows the app's generated resources. A name added here must exist in R, or
 * the class will not compile.
 */
package net.alnetro.linkus.helper;

import net.alnetro.juketek.R;

/**
 * The helper library's names for the app resources it uses; each is the app's own R value.
 */
public final class ResourceIds {

    /**
     * Never instantiated; only the static nested classes are used.
     */
    private ResourceIds() {
    }

    /**
     * Animation resources, each with the same name as its R.anim field.
     */
    public static final class anim {
        public static final int slide_left_in = R.anim.slide_left_in;
        public static final int slide_left_out = R.anim.slide_left_out;
        public static final int slide_right_in = R.anim.slide_right_in;
        public static final int slide_right_out = R.anim.slide_right_out;
    }

    /**
     * Drawable resources, copied from R.drawable.
     */
    public static final class drawable {
        public static final int common_input_clear = R.drawable.common_input_clear;
        public static final int dialog_btn_bg = R.drawable.dialog_btn_bg;
    }

    /**
     * View ids, each equal to its R.id value, so findViewById with one finds the view declared
     * with that id.
     */
    public static final class id {
        public static final int back_btn = R.id.back_btn;
        public static final int bottom_line = R.id.bottom_line;
        public static final int dialogMainIcon = R.id.dialogMainIcon;
        public static final int dialogText = R.id.dialogText;
        public static final int dialog_contentPanel = R.id.dialog_contentPanel;
        public static final int dialog_custom = R.id.dialog_custom;
        public static final int dialog_customPanel = R.id.dialog_customPanel;
        public static final int dialog_message = R.id.dialog_message;
        public static final int dialog_negativebutton = R.id.dialog_negativebutton;
        public static final int dialog_positivebutton = R.id.dialog_positivebutton;
        public static final int dialog_title = R.id.dialog_title;
        public static final int dialog_top = R.id.dialog_top;
        public static final int fun_btn = R.id.fun_btn;
        public static final int fun_img = R.id.fun_img;
        public static final int fun_tv = R.id.fun_tv;
        /**
         * This loading id and the loading string below share a name but live in separate nested
         * classes, as they do in R.
         */
        public static final int loading = R.id.loading;
        public static final int loadingText = R.id.loadingText;
        public static final int navigate_layout = R.id.navigate_layout;
        public static final int positiveBtnDivLine = R.id.positiveBtnDivLine;
        public static final int title = R.id.title;
        public static final int title_line = R.id.title_line;
    }

    /**
     * Layout resources, copied from R.layout.
     */
    public static final class layout {
        public static final int custom_progress_dialog = R.layout.custom_progress_dialog;
        public static final int dialog_base = R.layout.dialog_base;
    }

    /**
     * String resources, named exactly as the R.string fields they copy, spellings as they stand.
     */
    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int cancel = R.string.cancel;
        public static final int click_install = R.string.click_install;
        public static final int confirm = R.string.confirm;
        public static final int device_add_err = R.string.device_add_err;
        public static final int device_connect_err = R.string.device_connect_err;
        public static final int device_control_unautherized = R.string.device_control_unautherized;
        public static final int download_complete = R.string.download_complete;
        public static final int download_failed_click_restart = R.string.download_failed_click_restart;
        public static final int download_paused_click_restart = R.string.download_paused_click_restart;
        public static final int download_unknown_title = R.string.download_unknown_title;
        public static final int downloading_click_paused = R.string.downloading_click_paused;
        public static final int file_already_exists = R.string.file_already_exists;
        public static final int forbidden = R.string.forbidden;
        public static final int get_data_err = R.string.get_data_err;
        public static final int invalid_version = R.string.invalid_version;
        public static final int kickout = R.string.kickout;
        public static final int lable_conflict_error = R.string.lable_conflict_error;
        public static final int loading = R.string.loading;
        public static final int loading_error = R.string.loading_error;
        public static final int network_error = R.string.network_error;
        public static final int no_data = R.string.no_data;
        public static final int not_authenticated = R.string.not_authenticated;
        public static final int not_found = R.string.not_found;
        public static final int parse_err = R.string.parse_err;
        public static final int sdcard_full = R.string.sdcard_full;
        public static final int sdcard_not_found = R.string.sdcard_not_found;
        public static final int server_err = R.string.server_err;
        public static final int server_response_timeout = R.string.server_response_timeout;
        public static final int server_unavailable = R.string.server_unavailable;
        public static final int set_data_err = R.string.set_data_err;
        public static final int tips = R.string.tips;
        public static final int unknown_exception = R.string.unknown_exception;
        public static final int unsupport_media_type = R.string.unsupport_media_type;
        public static final int wrong_account_or_password = R.string.wrong_account_or_password;
    }

    /**
     * Style resources, copied from R.style.
     */
    public static final class style {
        public static final int Dialog = R.style.Dialog;
        public static final int ProgressDialog = R.style.ProgressDialog;
    }
}
