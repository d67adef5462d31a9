/*
 * Reads country entries from an XML stream with a pull parser and turns each "option" element into
 * a CountryCode holding its value, index and text. The list is created at START_DOCUMENT and
 * filled as option tags are met; "country" tags are matched but nothing is done for them. Callers
 * can cut each text at its first "+", leave out the entry whose value is "86", and, through the
 * filtered variant, keep only the option whose index equals a given one.
 */
package com.albera.bitmarket.common;

import android.text.TextUtils;
import android.util.Xml;

import com.albera.bitmarket.biz.account.countryselect.item.CountryCode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CountryXmlParser {

    public static List<CountryCode> parseCountries(InputStream in, boolean removePlus,
                                                    boolean removeChinaCountryCode) throws Exception {
        // A null filter keeps every option.
        return parseCountriesFiltered(in, removePlus, removeChinaCountryCode, null);
    }

    public static List<CountryCode> parseCountriesFiltered(InputStream in, boolean removePlus,
                                                    boolean removeChinaCountryCode, String selectedCountry)
            throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<CountryCode> countryCodeList = null;
        CountryCode countryCode = null;
        // The first event is START_DOCUMENT, which creates the list before any option is read.
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    countryCodeList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("country".equals(parser.getName())) {
                    }
                    if ("option".equals(parser.getName())) {
                        String index = parser.getAttributeValue(null, "index");
                        // With a non-empty filter, each option whose index differs is skipped. The
                        // parser is advanced here because continue bypasses the next() call at the
                        // end of the loop.
                        if (!TextUtils.isEmpty(selectedCountry) && !selectedCountry.equals(index)) {
                            eventType = parser.next();
                            continue;
                        }
                        countryCode = new CountryCode();
                        countryCode.setValue(parser.getAttributeValue(null, "value"));
                        countryCode.setIndex(index);

                        // nextText() reads the element text and leaves the parser on the option's
                        // end tag, so the next() call at the end of the loop moves past it.
                        String text = parser.nextText();

                        if (removePlus) {
                            // Keeps the trimmed part before the first "+": "China +86" becomes
                            // "China". Text that starts with "+" gives an empty description, and
                            // text without "+" is kept whole.
                            countryCode.setDesc(text.split("\\+")[0].trim());
                        } else {
                            countryCode.setDesc(text);
                        }

                        // The entry whose value is "86" is not added to the list.
                        if (removeChinaCountryCode && TextUtils.equals("86",
                                countryCode.getValue())){
                            final String countryCodeLog = "no need to add china countryCode = " + countryCode;
                        } else {
                            countryCodeList.add(countryCode);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("country".equals(parser.getName())) {
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Returns an empty list when no option matches.
        return countryCodeList;
    }
}
