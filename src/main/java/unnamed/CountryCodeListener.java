package unnamed;

/**
 * Receives the terms text to show for the current verification type.
 */
interface CountryCodeListener {

    /**
     * Called with the terms text to show.
     *
     * @param termsHint the string resource of the terms text
     */
    public void onCountrySelected(int termsHint);
}
