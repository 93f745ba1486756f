package com.zenvolor.util.logging;

import com.zenvolor.util.json.AbstractExchangeObject;

import java.util.List;
import java.util.Properties;

/**
 * Business Object implementation of a logging item.
 */
public class LogItem extends AbstractExchangeObject {

    private LogLevel level;
    private String message;
    private String messageID;
    private List<String> messageParameters;
    private String elementID;
    {
        this.message = "";
        this.messageID = "";
        this.elementID = "";
    }

    public LogItem() {
    }

    /**
     * Constructor with field initialisation.
     */
    public LogItem(LogLevel level, String messageID, List<String> messageParameters, String elementID) {
        this.level = level;
        this.messageID = messageID;
        this.messageParameters = messageParameters;
        this.elementID = elementID;
    }

    /**
     * Translates the message according to a given translation.
     */
    public void getMessageTranslation(Properties translation) {
        // A message ID missing from the translation is used as the message text itself.
        String msg = translation.getProperty(this.messageID, this.messageID);
        // Fill message parameters
        if (this.messageParameters != null) {
            // Placeholders are numbered by list position, so parameter 0 fills "{0}", e.g. "Task
            // {0} of {1}" with [a, b] becomes "Task a of b"; null parameters leave their
            // placeholder in place.
            for (int i = 0; i < this.messageParameters.size(); i++) {
                String param = this.messageParameters.get(i);
                if (param != null) {
                    msg = msg.replace("{" + i + "}", param);
                }
            }
        }
        this.message = msg;
    }

    public String getLogLevel() {
        // Throws NullPointerException when the item was built with the no-argument constructor and
        // no level.
        return this.level.toString();
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageID() {
        return this.messageID;
    }

    public List<String> getMessageParameters() {
        return this.messageParameters;
    }

    /**
     * Transforms this object into its JSON representation by translating it according to the specified translation.
     */
    public LogItemExchange toJson(Properties translation) {
        // Overwrites the stored message with the translated text, so any message set earlier is
        // lost.
        this.getMessageTranslation(translation);
        return new LogItemExchange(this.messageID, this.message);
    }

    /**
     * Contains the info of a log item that will be shown to the user (as JSON).
     */
    public static class LogItemExchange extends AbstractExchangeObject {

        private String type;
        private String details;

        public LogItemExchange(String type, String details) {
            this.type = type;
            this.details = details;
        }

        public String getType() {
            return this.type;
        }

        public String getDetails() {
            return this.details;
        }

    }
}
