package j2;

/**
 * The signed-in user's data; b is the user id ("" when nobody has signed in).
 */
public class c_2 {
    public String b;

    public c_2(String b) {
        this.b = b;
    }
}
