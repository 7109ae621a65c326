package unnamed;

/**
 * Verification types: voice call or SMS.
 */
public enum VerificationType {
    /**
     * Constant names are lowercase, so name() returns "voicecall" and "sms"; renaming a constant
     * changes that string.
     */
    voicecall,
    sms,
}
