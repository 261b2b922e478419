package error;

import client.ClientException;

/**
 * An upload that cannot go on; step names the request it stopped at.
 */
public class UploadException extends ClientException {
    private String step;

    public UploadException(String message) {
        super(message);
    }

    public UploadException(Throwable cause) {
        super(cause);
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStep() {
        return step;
    }

    @Override
    public String getMessage() {
        return step == null ? super.getMessage() : step + ": " + super.getMessage();
    }
}
