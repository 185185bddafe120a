package com.dorrezo.hermes;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.util.ArrayList;

/**
 * One e-mail address with an optional display name (personal part).
 */
public class Address {

    private final String address;
    private final String personal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this.address = address;
        this.personal = TextUtils.isEmpty(personal) ? null : personal;
    }

    /**
     * The addresses of an RFC 822 list such as "Ann <ann@x.org>, bob@y.org". Never null: null,
     * empty or unparsable text gives an empty array.
     */
    public static Address[] parse(String list) {
        ArrayList<Address> result = new ArrayList<Address>();
        if (!TextUtils.isEmpty(list)) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(list)) {
                String address = token.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    result.add(new Address(address, token.getName()));
                }
            }
        }
        return result.toArray(new Address[result.size()]);
    }

    /** The list as a header value, display names MIME-encoded where needed. */
    public static String toHeader(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address a : addresses) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                if (a.personal != null) {
                    sb.append(EncoderUtil.encodeAddressDisplayName(a.personal)).append(" <").append(a.address).append('>');
                } else {
                    sb.append(a.address);
                }
            }
        }
        return sb.toString();
    }

    public String getAddress() {
        return address;
    }

    /** null when the address has no display name. */
    public String getPersonal() {
        return personal;
    }

    public String getName() {
        return personal;
    }

    @Override
    public String toString() {
        if (personal == null) {
            return address;
        }
        return new Rfc822Token(personal, address, null).toString();
    }
}
