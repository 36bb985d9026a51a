/*
 * Integer-coded response envelope: a message, a numeric "status" and a typed "result". Every
 * status predicate goes through getResultStatus, which maps the code with
 * ResultStatus.fromStatusCode. Codes 0, 31, 32 and 33 count as success; the last three also flag a
 * required follow-up action. getResult hides the payload for any other code, and ListResponse
 * reuses this gate for its item list.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import ir.lanveto.kowsarnet.content.ResultSource;

public class BaseResponse<T>
        implements ResultSource<Integer, T> {

    @SerializedName("message")
    private String message;

    /**
     * Protected so that ListResponse.error can set a code directly. A response built by the no-arg
     * constructor whose JSON lacks "status" keeps 0 and so reads as Success.
     */
    @SerializedName("status")
    protected int resultStatusCode;

    @SerializedName("result")
    private T result;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isValid() {
        return !isSuccess();
    }

    /**
     * Returns the raw integer code, not the mapped enum. For example, an unmapped code such as 7
     * comes back as 7 even though it maps to Failure.
     */
    @Override
    public Integer getValue() {
        return resultStatusCode;
    }

    /**
     * The payload is returned only while isSuccess holds. So code 31 still yields the result,
     * while -20 or any unknown code yields null even if a result was parsed.
     */
    public T getResult() {
        return isSuccess() ? result : null;
    }

    public ResultStatus getResultStatus() {
        return ResultStatus.fromStatusCode(resultStatusCode);
    }

    /**
     * True for Success and the three NeedShow states, meaning codes 0, 31, 32 and 33.
     * getResultStatus is recomputed for each comparison.
     */
    public boolean isSuccess() {
        return getResultStatus().equals(ResultStatus.Success)
                || getResultStatus().equals(ResultStatus.NeedShowUpdateProfile)
                || getResultStatus().equals(ResultStatus.NeedShowChangePass)
                || getResultStatus().equals(ResultStatus.NeedShowAgreement);
    }

    /**
     * A strict subset of isSuccess: codes 31, 32 and 33 carry a usable result but also require an
     * agreement, password or profile screen.
     */
    public boolean needsAction() {
        return getResultStatus().equals(ResultStatus.NeedShowUpdateProfile)
                || getResultStatus().equals(ResultStatus.NeedShowChangePass)
                || getResultStatus().equals(ResultStatus.NeedShowAgreement);
    }

    /**
     * Covers codes 35, -23 and 34. None of these is counted as success.
     */
    public boolean isUnauthorized() {
        return getResultStatus().equals(ResultStatus.UnauthorizedAttempt)
                || getResultStatus().equals(ResultStatus.BanUser)
                || getResultStatus().equals(ResultStatus.WrongUserPass);
    }

    /**
     * Covers codes -21 and -20, which is disjoint from isUnauthorized.
     */
    public boolean isAuthRequired() {
        return getResultStatus().equals(ResultStatus.EmptyToken)
                || getResultStatus().equals(ResultStatus.AuthenticationFailed);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public BaseResponse() {
    }

    /**
     * Sets code 0 and an empty message so that a locally wrapped value passes isSuccess and
     * getResult returns it.
     */
    public BaseResponse(T result) {
        this.result = result;
        resultStatusCode = 0;
        message = "";
    }

    public enum ResultStatus {

        UnauthorizedAttempt,

        NeedShowAgreement,

        NeedShowChangePass,

        NeedShowUpdateProfile,

        BanUser,

        WrongUserPass,

        EmptyToken,

        AuthenticationFailed,

        Failure,

        Success;

        /**
         * Any code not listed, such as the -2 set by ListResponse.error, falls to Failure. Failure
         * is matched by none of isSuccess, needsAction, isUnauthorized or isAuthRequired.
         */
        public static ResultStatus fromStatusCode(int statusCode) {
            switch (statusCode) {
                case 0:
                    return Success;
                case -20:
                    return AuthenticationFailed;
                case -21:
                    return EmptyToken;
                case -23:
                    return BanUser;
                case 31:
                    return NeedShowAgreement;
                case 32:
                    return NeedShowChangePass;
                case 33:
                    return NeedShowUpdateProfile;
                case 34:
                    return WrongUserPass;
                case 35:
                    return UnauthorizedAttempt;
                default:
                    return Failure;
            }
        }

    }
}
