package unnamed;

/**
 * An email address that changed (bound, verified or used to log in), posted on the event bus.
 */
public class EmailChangedEvent {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
