package unnamed;

/**
 * Plain holder of profile strings. Every field stays null until assigned.
 */
public final class AccountInfo {
    public String name;
    public String status;
    public String birthday;
    public String city;
    public String email;
    public String avatarUrl;

    public AccountInfo() {
    }
}
