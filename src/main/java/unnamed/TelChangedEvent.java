package unnamed;

/**
 * A phone number that changed on login, posted as a sticky event on the event bus.
 */
public class TelChangedEvent {

    private String tel;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
