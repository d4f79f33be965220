package unnamed;

/**
 * A phone number that was verified, posted on the event bus.
 */
public class PhoneNumberEvent {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
