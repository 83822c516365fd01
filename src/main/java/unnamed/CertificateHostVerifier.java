/*
 * Decides whether an X.509 certificate names a given host. verify lowercases the host and asks
 * isIpAddress whether it is a numeric address; numeric hosts are compared with the certificate's
 * iPAddress alternative names, and all other hosts go to matchesDnsNames. That method tries each
 * dNSName alternative name through matchesHostname. It falls back to the subject common name, read
 * by CommonNameExtractor, only when the certificate has no dNSName entry. A null certificate, or a
 * null or empty host, returns false at once.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class CertificateHostVerifier {
    private static Pattern ipAddressPattern = Pattern.compile(
            "^[a-f0-9\\.:]+$");


    public static boolean verify(X509Certificate cert, String hostname) {

        if ((cert == null) || (hostname == null)
                || (hostname.length() == 0)) {
            return false;
        }
        boolean valid;
        // The host is lowercased once here with a fixed locale; matchesHostname relies on this
        // because it lowercases only the pattern.
        hostname = hostname.toLowerCase(Locale.ENGLISH);
        boolean ip = isIpAddress(hostname);

        if (!ip) {
            valid = matchesDnsNames(cert, hostname);
        } else {
            valid = matchesIpSan(cert, hostname);
        }

        return valid;
    }

    /**
     * The pattern only screens for hex digits, dots and colons, and an UnknownHostException counts
     * as not numeric.
     */
    private static boolean isIpAddress(String host) {
        boolean isValid = (host != null) && (host.length() != 0);

        if (isValid) {
            try {
                isValid = ipAddressPattern.matcher(host).matches();

                if (isValid) {
                    InetAddress address = InetAddress.getByName(host);
                    isValid = host.equals(address.getHostAddress());
                }
            } catch (UnknownHostException e) {
                isValid = false;
                e.getMessage();
            }
        }
        return isValid;
    }

    /**
     * Each alternative name is a list holding the type code first and the value second; lists
     * shorter than two are skipped. The value must equal the host text ignoring case, so the same
     * address written in another form does not match.
     */
    private static boolean matchesIpSan(X509Certificate cert,
                                        String ipAddr) {
        try {
            Collection<List<?>> subjectAlternativeNames =
                    cert.getSubjectAlternativeNames();

            if (subjectAlternativeNames == null) {
                return false;
            }

            for (List<?> subjectAlternativeName : subjectAlternativeNames) {

                if ((subjectAlternativeName == null)
                        || (2 > subjectAlternativeName.size())) {
                    continue;
                }
                // 7 is the iPAddress entry type
                Integer id = (Integer) subjectAlternativeName.get(0);
                if ((id == null) || (id != 7)) {
                    continue;
                }
                String san = (String) subjectAlternativeName.get(1);
                if ((san != null) && (ipAddr.equalsIgnoreCase(san))) {
                    return true;
                }
            }
        } catch (CertificateParsingException e) {
        }
        // Reached when nothing matched, when there are no alternative names, or when parsing them
        // failed.
        return false;
    }

    private static boolean matchesDnsNames( X509Certificate cert,
                                           String hostname) {
        boolean hasDnsSan = false;
        try {
            Collection<List<?>> subjectAlternativeNames =
                    cert.getSubjectAlternativeNames();

            if (subjectAlternativeNames != null) {
                for (List<?> subjectAlternativeName : subjectAlternativeNames) {
                    if ((subjectAlternativeName == null)
                            || (2 > subjectAlternativeName.size())) {
                        continue;
                    }
                    // 2 is the dNSName entry type
                    Integer id = (Integer) subjectAlternativeName.get(0);
                    if ((id == null) || (id != 2)) {
                        continue;
                    }
                    // Set once any dNSName entry exists, matched or not; it later blocks the
                    // common name fallback.
                    hasDnsSan = true;
                    String san = (String) subjectAlternativeName.get(1);
                    if ((san != null) && (matchesHostname(hostname, san))) {
                        return true;
                    }
                }
            }
        } catch (CertificateParsingException e) { }

        // A certificate with dNSName entries is judged by them alone, even if its common name
        // would match.
        if (hasDnsSan) {
            return false;
        }

        // A parsing error above leaves hasDnsSan false, so the common name is still tried. With no
        // CN the empty string is passed, which matchesHostname rejects.
        CommonNameExtractor commonNameExtractor
                = new CommonNameExtractor(
                cert.getSubjectX500Principal().getName());
        String commonName = commonNameExtractor.commonName;
        return matchesHostname(hostname, (commonName != null) ? commonName : "");
    }

    /**
     * Only the pattern is lowercased here; the hostname arrives lowercased. An exact match wins
     * first. Otherwise labels are compared pairwise, and the first mismatch ends the check. A host
     * with more or fewer labels than the pattern never matches.
     */
    private static boolean matchesHostname(String hostname,
                                           String sanDnsName) {
        boolean isValid;
        if ((hostname == null) || (hostname.length() == 0)
                || (sanDnsName == null) || (sanDnsName.length() == 0)) {
            isValid = false;
        } else {
            sanDnsName = sanDnsName.toLowerCase(Locale.ENGLISH);

            boolean prefixBeforeWildcard;
            boolean hostPrefixed;
            isValid = hostname.equals(sanDnsName);

            if (!isValid) {
                // split drops trailing empty strings, so "a.example.com." and "a.example.com" give
                // the same labels; such a pair fails the exact test but matches label by label.
                String[] hostnames = hostname.split("\\.");
                String[] sanDnsNames = sanDnsName.split("\\.");
                int astIndex;
                core:
                {
                    int hostnameLength = hostnames.length;
                    int sanDnsLength = sanDnsNames.length;
                    if (hostnameLength == sanDnsLength) {
                        // Labels are compared from last to first, so a mismatch in any label but
                        // the first ends the check with false.
                        for (int i = sanDnsLength - 1; i >= 0; --i) {
                            isValid = hostnames[i].equals(sanDnsNames[i]);
                            if (!isValid) {
                                prefixBeforeWildcard = ((i == 0)
                                        && (hostnameLength == sanDnsLength)
                                        && (sanDnsLength >= 3));
                                isValid = prefixBeforeWildcard;
                                if (prefixBeforeWildcard) {
                                    isValid = sanDnsNames[0].equals("*");

                                    if (!isValid) {
                                        String hostPrefix = hostnames[0];
                                        String patternPrefix = sanDnsNames[0];

                                        if ((hostPrefix != null)
                                                && (patternPrefix != null)) {
                                            astIndex = patternPrefix.indexOf('*');

                                            // A partial wildcard needs a host label at least as
                                            // long as the pattern label without its asterisk. The
                                            // text before the asterisk must start the host label
                                            // and the text after it must end it. For
                                            // "w*.example.com", front is "w" and back is empty, so
                                            // "www" matches and "mail" does not.
                                            if ((astIndex >= 0) && (patternPrefix.length() - 1
                                                    <= hostPrefix.length())) {
                                                String front = patternPrefix.substring(0, astIndex);
                                                String back = patternPrefix.substring(astIndex + 1);
                                                hostPrefixed = hostPrefix.startsWith(front);
                                                isValid = hostPrefixed && hostPrefix.endsWith(back);
                                            } else {
                                                isValid = false;
                                            }
                                        } else {
                                            isValid = false;
                                        }
                                    }
                                }
                                // Leaving the block keeps the verdict for the mismatching label;
                                // otherwise the loop would go on and overwrite it with the next
                                // comparison.
                                break core;
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }


}
