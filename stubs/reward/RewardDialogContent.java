// Stand-in for the maker's reward-dialog library: the texts of the reward prompt.
package reward;

public class RewardDialogContent {
    private String title = "";
    private String message = "";
    private String cancelText = "";
    private String confirmText = "";

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getCancelText() { return cancelText; }

    public void setCancelText(String cancelText) { this.cancelText = cancelText; }

    public String getConfirmText() { return confirmText; }

    public void setConfirmText(String confirmText) { this.confirmText = confirmText; }
}
