package app2;

/**
 * <p>Represents secret text, e.g. a password.</p>
 * 
 * <p/>
 *
 */
public class SecretChars {
    
    private char[] chars;

    public SecretChars(char[] chars) {
        this.chars = chars;
    }

    public char[] getChars() {
        return chars;
    }
}
