/*
 * Turns a LinkusException into user-facing text by mapping its numeric code to a string resource
 * looked up through the given Context. Negative codes, the android DownloadManager error constants
 * and HTTP status codes share one switch, so each code picks exactly one resource. A few cases
 * keep the exception message after the label, and unmatched codes fall back to treating the code
 * itself as a resource id, or else to a generic unknown-error label.
 */
package net.alnetro.linkus.helper.app;

import android.app.DownloadManager;
import android.content.Context;

import java.net.HttpURLConnection;

import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * Error message helper.
 */

public final class ErrorMessages {

    /**
     * Returns the exception's own message unchanged when ctx is null; otherwise the switch chooses
     * the text. Java rejects duplicate case labels, so any new code must differ from the negative
     * codes, DownloadManager constants and HTTP statuses already listed.
     */
    public static String describeError(LinkusException e, Context ctx) {
        String str = e.getMessage();
        if (ctx != null) {
            switch (e.getCode()) {
                case -1003:
                    str = ctx.getString(ResourceIds.string.parse_err);
                    break;
                case -1006:
                    // Unlike the other label-and-message cases, this one checks for an empty
                    // message: with none, only the label is shown, otherwise label and message are
                    // joined by a colon, e.g. a message "timeout" becomes the device-add label
                    // followed by ":timeout".
                    if (str == null || str.length() == 0) {
                        str = ctx.getString(ResourceIds.string.device_add_err);
                    } else {
                        str = ctx.getString(ResourceIds.string.device_add_err) + ":" + str;
                    }
                    break;
                case -1017:
                    str = ctx.getString(ResourceIds.string.invalid_version);
                    break;
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    str = ctx.getString(ResourceIds.string.sdcard_not_found);
                    break;
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    str = ctx.getString(ResourceIds.string.sdcard_full);
                    break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    str = ctx.getString(ResourceIds.string.file_already_exists);
                    break;
                case -1010:
                    str = ctx.getString(ResourceIds.string.get_data_err) + ":" + str;
                    break;
                case -1011:
                    str = ctx.getString(ResourceIds.string.set_data_err) + ":" + str;
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    str = ctx.getString(ResourceIds.string.server_err);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    str = ctx.getString(ResourceIds.string.forbidden);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    str = ctx.getString(ResourceIds.string.not_found);
                    break;
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                    str = ctx.getString(ResourceIds.string.unsupport_media_type);
                    break;
                // Two negative codes and HTTP 503 share the server-unavailable text.
                case -1012:
                case -1005:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    str = ctx.getString(ResourceIds.string.server_unavailable);
                    break;
                case -1009:
                    str = ctx.getString(ResourceIds.string.kickout);
                    break;
                case -1007:
                    str = ctx.getString(ResourceIds.string.wrong_account_or_password);
                    break;
                case -1002:
                    str = ctx.getString(ResourceIds.string.network_error);
                    break;

                case -1014:
                    str = ctx.getString(ResourceIds.string.server_response_timeout);
                    break;
                case -1004:
                    str = ctx.getString(ResourceIds.string.no_data);
                    break;
                case -1000:
                    str = ctx.getString(ResourceIds.string.unknown_exception) + ":" + str;
                    break;
                case -1008:
                    str = ctx.getString(ResourceIds.string.lable_conflict_error);
                    break;
                case -1018:
                    str = ctx.getString(ResourceIds.string.device_control_unautherized);
                    break;
                case -1015:
                    str = ctx.getString(ResourceIds.string.device_connect_err);
                    break;
                case -1013:
                    str = ctx.getString(ResourceIds.string.not_authenticated);
                    break;
                default:
                    // The code itself may be a string resource id.
                    try {
                        // getString throws when the code names no string resource; the exception
                        // is swallowed, so str keeps the original message.
                        str = ctx.getString(e.getCode());
                    } catch (Exception exception) {

                    }
                    // Reached when the code resolved to an empty string, or the lookup failed and
                    // the message itself was null or empty; e.g. a code naming no string, say 42,
                    // with an empty message yields the unknown-exception label followed by ":42"
                    // and two spaces.
                    if (str == null || str.length() == 0) {
                        str = ctx.getString(ResourceIds.string.unknown_exception) + ":" + e.getCode() + "  " + e.getMessage();
                        break;
                    }
                    break;
            }
        }
        return str;
    }

}
