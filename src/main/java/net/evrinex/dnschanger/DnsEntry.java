package net.evrinex.dnschanger;

/**
 * List entry object
 *
 * Holds the DNS IP address and its name
 */
public class DnsEntry {
    String address;
    String name;

    /**
     * address is the text placed in an input field, and name becomes that field's hint.
     */
    public DnsEntry(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
