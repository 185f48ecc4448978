/*
 * Stand-in for ML Kit's Barcode: ML Kit's decoder is a native Android library that cannot load on
 * this JVM host. This holds one code that ZXing decoded, sorted into ML Kit's value types (contact,
 * URL, Wi-Fi, SMS, geo, and text for the rest) by ZXing's result parser. The constants are ML Kit's.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one ZXing result. The format maps one-to-one onto ML Kit's codes, and ZXing's result
 * parser picks both the value type and which typed getter gives a non-null value.
 */
public final class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;

    private final String rawValue;
    private final int format;
    private final Point[] cornerPoints;
    private final ParsedResult parsed;

    Barcode(Result result) {
        rawValue = result.getText();
        format = formatOf(result.getBarcodeFormat());
        ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
        // Unlike ML Kit's four corners, these are ZXing's result points, for example the two end
        // points of a linear code or the finder pattern centres of a QR code.
        cornerPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
        }
        parsed = ResultParser.parseResult(result);
    }

    private static int formatOf(com.google.zxing.BarcodeFormat format) {
        switch (format) {
            case AZTEC: return FORMAT_AZTEC;
            case CODABAR: return FORMAT_CODABAR;
            case CODE_39: return FORMAT_CODE_39;
            case CODE_93: return FORMAT_CODE_93;
            case CODE_128: return FORMAT_CODE_128;
            case DATA_MATRIX: return FORMAT_DATA_MATRIX;
            case EAN_8: return FORMAT_EAN_8;
            case EAN_13: return FORMAT_EAN_13;
            case ITF: return FORMAT_ITF;
            case PDF_417: return FORMAT_PDF417;
            case QR_CODE: return FORMAT_QR_CODE;
            case UPC_A: return FORMAT_UPC_A;
            case UPC_E: return FORMAT_UPC_E;
            default: return FORMAT_UNKNOWN;
        }
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getFormat() {
        return format;
    }

    public int getValueType() {
        switch (parsed.getType()) {
            case ADDRESSBOOK: return TYPE_CONTACT_INFO;
            case PRODUCT: return TYPE_PRODUCT;
            case SMS: return TYPE_SMS;
            case URI: return TYPE_URL;
            case WIFI: return TYPE_WIFI;
            case GEO: return TYPE_GEO;
            // ZXing's email, phone, ISBN and calendar results all fall to TYPE_TEXT here, where ML
            // Kit gives TYPE_EMAIL, TYPE_PHONE, TYPE_ISBN or TYPE_CALENDAR_EVENT.
            default: return TYPE_TEXT;
        }
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    // The smallest rectangle holding the points where ZXing found the code.
    public Rect getBoundingBox() {
        // The box spans only those result points, so it can be smaller than the code itself, and
        // it is null when ZXing gave no points.
        if (cornerPoints.length == 0) {
            return null;
        }
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }

    public ContactInfo getContactInfo() {
        return parsed instanceof AddressBookParsedResult ? new ContactInfo((AddressBookParsedResult) parsed) : null;
    }

    public Sms getSms() {
        return parsed instanceof SMSParsedResult ? new Sms((SMSParsedResult) parsed) : null;
    }

    public UrlBookmark getUrl() {
        return parsed instanceof URIParsedResult ? new UrlBookmark((URIParsedResult) parsed) : null;
    }

    public WiFi getWifi() {
        return parsed instanceof WifiParsedResult ? new WiFi((WifiParsedResult) parsed) : null;
    }

    public GeoPoint getGeoPoint() {
        return parsed instanceof GeoParsedResult ? new GeoPoint((GeoParsedResult) parsed) : null;
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    public static final class ContactInfo {
        private final AddressBookParsedResult contact;

        ContactInfo(AddressBookParsedResult contact) {
            this.contact = contact;
        }

        /**
         * The name holds only ZXing's first full name and is returned even when that is null; it
         * has none of the first or last name parts that ML Kit's has.
         */
        public PersonName getName() {
            return new PersonName(first(contact.getNames()));
        }

        public String getTitle() {
            return contact.getTitle();
        }

        public List<Phone> getPhones() {
            List<Phone> phones = new ArrayList<>();
            for (String number : contact.getPhoneNumbers() == null ? new String[0] : contact.getPhoneNumbers()) {
                phones.add(new Phone(number));
            }
            return phones;
        }

        public List<Email> getEmails() {
            List<Email> emails = new ArrayList<>();
            for (String address : contact.getEmails() == null ? new String[0] : contact.getEmails()) {
                emails.add(new Email(address));
            }
            return emails;
        }
    }

    public static final class PersonName {
        private final String formattedName;

        PersonName(String formattedName) {
            this.formattedName = formattedName;
        }

        public String getFormattedName() {
            return formattedName;
        }
    }

    public static final class Phone {
        private final String number;

        Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static final class Email {
        private final String address;

        Email(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    public static final class Sms {
        private final SMSParsedResult sms;

        Sms(SMSParsedResult sms) {
            this.sms = sms;
        }

        public String getPhoneNumber() {
            return first(sms.getNumbers());
        }

        public String getMessage() {
            return sms.getBody();
        }
    }

    public static final class UrlBookmark {
        private final URIParsedResult uri;

        UrlBookmark(URIParsedResult uri) {
            this.uri = uri;
        }

        public String getTitle() {
            return uri.getTitle();
        }

        public String getUrl() {
            return uri.getURI();
        }
    }

    public static final class WiFi {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_WPA = 2;
        public static final int TYPE_WEP = 3;
        private final WifiParsedResult wifi;

        WiFi(WifiParsedResult wifi) {
            this.wifi = wifi;
        }

        public String getSsid() {
            return wifi.getSsid();
        }

        public String getPassword() {
            return wifi.getPassword();
        }

        public int getEncryptionType() {
            String type = wifi.getNetworkEncryption();
            if ("WEP".equalsIgnoreCase(type)) {
                return TYPE_WEP;
            }
            return type == null || type.isEmpty() || "nopass".equalsIgnoreCase(type) ? TYPE_OPEN : TYPE_WPA;
        }
    }

    public static final class GeoPoint {
        private final GeoParsedResult geo;

        GeoPoint(GeoParsedResult geo) {
            this.geo = geo;
        }

        public double getLat() {
            return geo.getLatitude();
        }

        public double getLng() {
            return geo.getLongitude();
        }
    }
}
