/*
 * Wraps vcard strings under the JSON key vcards, copying the given entries into its own list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ContactsPayload {

    @JsonName(value = "vcards")
    public final List<String> vcards = new ArrayList<String>();

    public ContactsPayload(List<String> vcards) {
        this.vcards.addAll(vcards);
    }
}
