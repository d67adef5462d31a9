// Stand-in for part of the ixrerex SDK's face-scan plugin (package ixrerex.iproov), which no registry serves: the
// failure an iProov feedback code stands for, with its message and code. Unknown codes give UNKNOWN. The SDK's
// message resources are not part of the stand-in.
package ixrerex.iproov;

public enum IproovFailure {
    UNKNOWN("", "The face scan failed", 0),
    AMBIGUOUS_OUTCOME("ambiguous_outcome", "The result was unclear", 1),
    NETWORK_PROBLEM("network_problem", "There was a network problem", 2),
    USER_TIMEOUT("user_timeout", "The scan took too long", 3),
    TOO_MUCH_MOVEMENT("too_much_movement", "Please keep still", 4),
    TOO_BRIGHT("too_bright", "It is too bright", 5),
    TOO_DARK("too_dark", "It is too dark", 6),
    MISALIGNED_FACE("misaligned_face", "Keep your face in the oval", 7);

    private final String feedbackCode, message;
    private final int code;

    IproovFailure(String feedbackCode, String message, int code) {
        this.feedbackCode = feedbackCode;
        this.message = message;
        this.code = code;
    }

    public static IproovFailure fromFeedbackCode(String feedbackCode) {
        for (IproovFailure f : values()) if (f.feedbackCode.equals(feedbackCode)) return f;
        return UNKNOWN;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /** The string resource of the message to show; 0: none of the SDK's own. */
    public int getStringRes() {
        return 0;
    }
}
