/*
 * Generates test mail traffic. send() builds the requested number of plain-text mails to one
 * recipient, each from a sender picked at random from a fixed list. Each mail has a subject of one
 * to five words and a body of five to a thousand words, drawn from a fixed word pool. The sent
 * date is either now or a random instant within the last 3560 days. Each mail is sent on its own,
 * so a failed send is printed and the loop continues.
 */
package valdator.tools.mail;

import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendRandomMails {
	/**
	 * One generator shared by the sender, date and text choices.
	 */
	private Random random = null;

	/**
	 * Each row holds an address followed by its display name.
	 */
	private String[][] fromAddresses = {
			{ "person.one@vendor.example", "Person One" },
			{ "person.two@vendor.example", "Person Two" },
			{ "person.three@vendor.example", "Person Three" },
			{ "person.four@webmail.example", "Person Four" },
			{ "person.five@mail.example", "Person Five" },
			{ "person.six@online.example", "Person Six" },
			{ "kotw@fly.example", "King of the World" },
			{ "chef@company.example", "Cheffe" },
			{ "info@ads.example", "Werbung von Info" },
			{ "newsletter@heise.de", "Heise-Newsletter" },
			{ "club@youth.example", "Jugendverein" },
			{ "test@vendor.example", "Testadresse" } };

	/**
	 * Split on single spaces into the pool that generateText draws from uniformly; a word that
	 * appears twice is twice as likely to be picked.
	 */
	private String[] words = ("Auto Hallo und ist wer dort Haus gehen finden die umstrittene "
			+ "Auswahl seiner Mitreisenden bringt Guido Westerwelle in Erklärungsnot jetzt äußert "
			+ "sich erstmals die Kanzlerin zur Sache Sie sei überzeugt dass der Außenminister sich an die Regeln "
			+ "gehalten habe ein klares Bekenntnis sieht anders aus Wie falsch diese Definition ist hat "
			+ "die Schweinegrippe gezeigt eine Pandemie kann durchaus so gefährlich sein "
			+ "dort beschrieben aber muss es nicht denn die WHO definiert nur danach wie schnell "
			+ "sich neues Virus verbreitet vollkommen unabhängig davon ernst die Krankheit ist hervorruft "
			+ "wussten bis zum Ausbruch der Schweinegrippe nur wenige Düsseldorf Deutschlands Konzernbosse dürfen sich über "
			+ "Millionengehälter freuen trotz der massiven Geschäftseinbrüche seien Bezüge der Spitzenmanager 2009 im Durchschnitt nur leicht gesunken berichtet das "
			+ "Handelsblatt unter Berufung auf eine Studie des Vergütungsberaters Heinz Evers 2008 hatte jeder der 30 Dax-Chefs im "
			+ "Schnitt noch eine Million Euro Jahreseinkommen eingebüßt Im aktuellen Ranking sind Vorstandsvorsitzende aufgeführt "
			+ "für die restlichen fehlen noch Daten bestbezahlten Manager waren der Studie zufolge Siemens-Chef Peter Löscher und "
			+ "RWE-Chef Jürgen Großmann mit jeweils mehr als sieben Millionen Euro sowie VW-Chef Martin Winterkorn mit "
			+ "Übersicht zehn Reichsten siehe Fotostrecke oben und Tabelle unten noch nicht berücksichtigt seien bei diesen Zahlen "
			+ "Pensionsaufwendungen für Vorstände einmal auf bis zu zwei summieren könnten berichtet Zeitung unter den Dax-Bossen "
			+ "gab es aber auch Verlierer von Thyssen-Krupp-Chef Ekkehard Schulz sanken dem Bericht zufolge beispielsweise von "
			+ "Düsseldorfer Konzern litt vergangenes Jahr sehr stark unter dem Konjunktureinbruch und musste gleichzeitig hohe "
			+ "Sonderlasten Neubauprojekte in den USA und Brasilien stemmen").split(" ");

	public SendRandomMails() {
		random = new Random();
	}

	public void send(String toAddress, String toAddressName, long amount, boolean randomDate,
			String smtpHost, String smtpPort) throws Exception {
		for(long i=0;i<amount;i++) {
			// The properties are put again on every pass, but getDefaultInstance hands back the
			// shared session created by the first call.
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtpHost);
			props.put("mail.smtp.port", smtpPort);
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(false);
			MimeMessage message = new MimeMessage(session);
			
			message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(toAddress, toAddressName));
			
			// Uniform index from 0 to length-1 into the sender table.
			int addressPos = random.nextInt(fromAddresses.length);
			message.setFrom(new InternetAddress(fromAddresses[addressPos][0], fromAddresses[addressPos][1]));

			Date sendDate = null;
			if(randomDate) {
				// 3560 days back from now
				long timeDelta = 307584000000l;
				long endDate = new Date().getTime();
				long startDate = endDate - timeDelta;
				sendDate = generateDate(startDate, endDate);
			} else {
				sendDate = new Date();
			}
			message.setSentDate(sendDate);
			String subject = generateText(1, 5, false);
			message.setSubject(subject);
			message.setText(generateText(5, 1000, true));
			try {
				message.saveChanges();
				Transport.send(message);
				System.out.println("Send mail #"+ (i+1) + ": " + subject);
			} catch (MessagingException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	private Date generateDate(long minTimestamp, long maxTimestamp) {
		// Scales a uniform double in [0,1) onto the span; for example, min 1000, max 2000 and a
		// draw of 0.25 give 1250.
		long timestamp = (long)(random.nextDouble() * (maxTimestamp - minTimestamp)) + minTimestamp;
		return new Date(timestamp);
	}

	private String generateText(int min, int max, boolean allowCRLF) {
		StringBuffer sb = new StringBuffer();
		// crlfPos counts down once per word. When it reaches 0, a CRLF follows the current word,
		// the next word starts without a blank and a new countdown from 0 to 14 begins, so a line
		// holds at most fifteen words.
		int crlfPos = random.nextInt(15);
		// The word count is uniform in [min, max]; for min 5 and max 1000, nextInt(996) yields 0
		// to 995, plus 5.
		int count = random.nextInt(max + 1 - min) + min;
		// The separator is empty before the first word and after each line break, so no line
		// starts with a blank.
		String blank = "";
		for(int i=0;i<count;i++) {
			sb.append(blank);
			sb.append(words[random.nextInt(words.length)]);
			blank = " ";
			if(allowCRLF && crlfPos == 0) {
				sb.append("\r\n");
				blank = "";
				crlfPos = random.nextInt(15);
			} else if(allowCRLF) {
				crlfPos--;
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		try {
			// All six arguments are positional; random-date is true only for the text true, in any
			// case, as Boolean.parseBoolean reads it.
			if (args.length < 6) {
				System.err.println("Usage: SendRandomMails to-address to-name amount random-date(true/false) smtp-host smtp-port");
				return;
			}
			new SendRandomMails().send(args[0], args[1], Long.parseLong(args[2]), Boolean.parseBoolean(args[3]), args[4], args[5]);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
