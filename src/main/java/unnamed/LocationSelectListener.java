/*
 * Lets location list adapters read and set the selected channel.
 */
package unnamed;

public interface LocationSelectListener {
    public void onChannelSelected(ContactInfo info);

    public ContactInfo getSelectedChannel();
    
}
