// Stand-in for the platform's check result: success flag, messages (never null) and a data payload.
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

public class BillResponse {

    private boolean success;
    private List<String> message = new ArrayList<>();
    private Object data;

    public BillResponse() {
    }

    public BillResponse(boolean success, List<String> message, Object data) {
        this.success = success;
        this.message = message == null ? new ArrayList<>() : message;
        this.data = data;
    }

    public static BillResponse success() {
        return new BillResponse(true, null, null);
    }

    public static BillResponse success(Object data) {
        return new BillResponse(true, null, data);
    }

    public static BillResponse success(Object data, List<String> message) {
        return new BillResponse(true, message, data);
    }

    public static BillResponse error(Object data, List<String> message) {
        return new BillResponse(false, message, data);
    }

    /** Success when the message is empty, otherwise a failure carrying it. */
    public static BillResponse emptyIsSuccess(String message) {
        if (message == null || message.isEmpty()) {
            return success();
        }
        List<String> messages = new ArrayList<>();
        messages.add(message);
        return error(null, messages);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
