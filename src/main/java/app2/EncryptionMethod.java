package app2;

/**
 * The encryption methods that settings are written with.
 */
public enum EncryptionMethod {
	PasswordEncryption;

	public String getValue() {
		return name();
	}
}
