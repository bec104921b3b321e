/*
 * Holds the signed-in user's id in a public field that can be changed.
 */
package login;

/**
 * The signed-in user's data; userId is "" when nobody has signed in.
 */
public class UserData {
    public String userId;

    public UserData(String userId) {
        this.userId = userId;
    }
}
