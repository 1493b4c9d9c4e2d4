/*
 * Reads an XML list of service entries with a pull parser and returns those whose network and type
 * equal the values asked for. A Service start tag creates a fresh ServiceInfo in currentService,
 * and each text event is stored in text. Each end tag of a known child element copies that text
 * into the matching field of the current entry. The Service end tag then decides whether the entry
 * joins the result list. Parse state lives in instance fields, not locals, so each call overwrites
 * whatever the previous call left there.
 */
package app.service;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each parse call starts a new list, so a second parse returns only its own matches.
 */
public final class ServiceListParser
{
    /**
     * Replaced with a new list at the start of each call, so a list returned earlier is not
     * changed by later parses.
     */
    private List services;
    /**
     * Set at each Service start tag and left in place afterwards, so a child element outside any
     * Service writes into the last entry created.
     */
    private ServiceInfo currentService;
    /**
     * Holds the last text event. It is cleared at every start tag, so an empty element such as
     * <name/> gives an empty string.
     */
    private String text;

    // Collects the services whose network and type match the given values
    public final List parse(InputStream inputStream, int network, int type) {
        services = new ArrayList();

        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            Intrinsics.checkNotNullExpressionValue(newInstance, "newInstance(...)");
            // With namespaces on, getName gives the local name without its prefix, so a tag such
            // as x:network still matches.
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            Intrinsics.checkNotNullExpressionValue(newPullParser, "newPullParser(...)");
            // A null encoding lets the parser work out the encoding from the stream itself.
            newPullParser.setInput(inputStream, null);
            // The first event is START_DOCUMENT, which no branch handles; the loop runs until
            // END_DOCUMENT unless an exception ends it.
            for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                String name = newPullParser.getName();
                // Property names passed to the Kotlin uninitialised-property exceptions below.
                String str = "service";
                String str2 = "text";
                if (eventType == XmlPullParser.START_TAG) {
                    // Only text after the latest start tag counts, so for <network>1<x/></network>
                    // the text is empty and network is left unchanged.
                    text = "";
                }
                // End tags store the collected text, text events record it, and a Service start
                // tag opens a new entry; other start tags only get the reset above.
                if (eventType != XmlPullParser.START_TAG) {
                    if (eventType == XmlPullParser.END_TAG) {
                        // Names are compared ignoring case, so <Network> and <NETWORK> fill the
                        // same field.
                        if (StringsKt.equals(name, "network", true)) {
                            ServiceInfo service = currentService;
                            // currentService is null only when a child end tag comes before any
                            // Service start tag; the helper then throws, so the null assignment
                            // after it is never reached.
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            // Every end tag follows its own start tag, which has already set text,
                            // so text is not null here.
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // text is not trimmed, so <network> 5 </network> makes parseInt throw
                            // NumberFormatException, which is not caught here. An empty element
                            // keeps 0, as a missing one does.
                            if (!value.isEmpty()) {
                                service.setNetwork(Integer.parseInt(value));
                            }
                        } else if (StringsKt.equals(name, "type", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // Same rule as network: <type>3</type> sets 3, an empty element keeps
                            // the old value, and <type>x</type> throws NumberFormatException out
                            // of parse.
                            if (!value.isEmpty()) {
                                service.setType(Integer.parseInt(value));
                            }
                        } else if (StringsKt.equals(name, "name", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // Name and code take the text as it is, so an empty element stores an
                            // empty string rather than leaving null.
                            service.setName(value);
                        } else if (StringsKt.equals(name, "code", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            service.setCode(value);
                        } else if (StringsKt.equals(name, "number", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // parseBoolean ignores case and gives true only for the text true, so
                            // TRUE sets true, while yes, 1, an empty element or padded text such
                            // as " true" all set false.
                            service.setNumber(Boolean.parseBoolean(value));
                        } else if (StringsKt.equals(name, "contacts", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // Same true-only parsing as number.
                            service.setContacts(Boolean.parseBoolean(value));
                        } else if (StringsKt.equals(name, "amount", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            service.setAmount(Boolean.parseBoolean(value));
                        } else if (StringsKt.equals(name, "suffix", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            String value = text;
                            if (value == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str2);
                                value = null;
                            }
                            // Last flag handled; any other element name falls through to the
                            // Service check and, failing that, is ignored.
                            service.setSuffix(Boolean.parseBoolean(value));
                        } else if (StringsKt.equals(name, "Service", true)) {
                            ServiceInfo service = currentService;
                            if (service == null) {
                                Intrinsics.throwUninitializedPropertyAccessException(str);
                                service = null;
                            }
                            // An entry is kept only when both ints match: asked for network 2 and
                            // type 1, an entry with network 2 and type 3 is dropped. Missing
                            // elements count as 0, so asking for 0 also keeps entries that lack
                            // them.
                            if (service.getNetwork() == network) {
                                if (service.getType() == type) {
                                    // Added at its closing tag, so the result follows document
                                    // order.
                                    services.add(service);
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Whitespace between tags also arrives as TEXT, but the next start tag
                        // clears it, so a child end tag sees only text written after its own start
                        // tag.
                        String text2 = newPullParser.getText();
                        Intrinsics.checkNotNullExpressionValue(text2, "getText(...)");
                        text = text2;
                    }
                } else if (StringsKt.equals(name, "Service", true)) {
                    // Only this start tag creates anything; the previous entry, if it matched,
                    // stays in services.
                    currentService = new ServiceInfo();
                }
            }
        } catch (XmlPullParserException e) {
            // XML or I/O errors end parsing early and reach the caller, so no partial list is
            // returned as if it were complete.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            // Only these two checked types are wrapped; NumberFormatException and the
            // uninitialised-property exceptions above leave parse unwrapped.
            throw new IllegalStateException(e);
        }
        // Input with no matching Service gives an empty list, not null.
        return services;
    }
}
