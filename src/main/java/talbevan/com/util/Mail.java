package talbevan.com.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail by SMTP through the user's own account on the chosen server (Utils.GMAIL_ID or
 * Utils.LIVE_MAIL_ID). Host and port come from the default preferences ("smtp_host_<id>",
 * "smtp_port_<id>") when set; otherwise the provider's submission server on port 587 is used.
 * STARTTLS is used when the server offers it.
 */
public class Mail {
    private final int serverId;

    public Mail(int serverId) {
        this.serverId = serverId;
    }

    private String get_default_host() {
        // Any id other than LIVE_MAIL_ID falls back to the Gmail host.
        return serverId == Utils.LIVE_MAIL_ID ? "smtp-mail.outlook.com" : "smtp.gmail.com";
    }

    /**
     * Blocks until the server has taken the mail, so it must run off the main thread. text is the
     * subject and the body; the file at attachPath is attached when given. Returns false on any
     * failure.
     */
    public boolean Send(String text, final String from, String senderName, String to,
            final String password, String attachPath) {
        String host = get_default_host();
        // Port 587 is the submission port, where STARTTLS upgrades the plain connection.
        int port = 587;
        if (Utils.context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.context);
            // The port may be kept as an int or as the text of a preference field.
            Object savedHost = prefs.getAll().get("smtp_host_" + serverId);
            // getAll() returns the stored object whatever its type, so the getInt/getString
            // ClassCastException on the other kind cannot happen.
            Object savedPort = prefs.getAll().get("smtp_port_" + serverId);
            if (savedHost != null && !savedHost.toString().equals(""))
                host = savedHost.toString();
            if (savedPort != null && !savedPort.toString().equals(""))
                port = Integer.parseInt(savedPort.toString().trim());
        }

        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // Connect and read timeouts of 15 s each, so an unreachable server cannot hold the calling
        // thread indefinitely.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");

        try {
            // getInstance rather than getDefaultInstance, so each send uses these properties and
            // not those cached by an earlier call.
            Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // The sender address doubles as the login name.
                    return new PasswordAuthentication(from, password);
                }
            });
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from, senderName, "UTF-8"));
            // parse accepts a comma-separated list. A malformed address throws and the method
            // returns false.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            // The same text serves as subject and body.
            message.setSubject(text, "UTF-8");
            message.setSentDate(new Date());

            Multipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            multipart.addBodyPart(body);
            if (attachPath != null && !attachPath.equals("")) {
                MimeBodyPart attachment = new MimeBodyPart();
                // The file is read when the mail is sent. A missing or unreadable file makes the
                // whole send fail.
                attachment.attachFile(attachPath);
                multipart.addBodyPart(attachment);
            }
            message.setContent(multipart);

            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
