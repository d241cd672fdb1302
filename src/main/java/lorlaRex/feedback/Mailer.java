/*
 * Sends email through a single SMTP host, either as one body or as a multipart message built from
 * a list of texts. Each send method builds a fresh Properties and Session from the host field and
 * the debug flag, so setDebug must be called before a send to affect it. Any text starting with
 * "<html>" goes out as UTF-8 HTML, and other text goes out as plain text. A MessagingException is
 * shown in the message panel, and its chain is walked to report invalid, valid-unsent and
 * valid-sent addresses. The methods return true only after Transport.send returns; the main method
 * makes one test send from the command line.
 */
package lorlaRex.feedback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import lorlaRex.utils.Utils;

/**
 * Utility class for a simple smtp mail server interface
 */

public class Mailer 
  {

  /**
   * The SMTP server name, set by the constructor and copied into "mail.smtp.host" by every send
   * method.
   */
  private String host=null;

  /**
   * Stand-alone version.
   */
  public static void main(String args[]) 
    {
    // Needs exactly three arguments, in order recipient, sender and SMTP host; any other count
    // prints the usage line and exits with status 0.
    if (args.length != 3) 
      {
      System.out.println("usage: java msgsendsample <to> <from> <smtp>");
      System.exit(0);
      }
    String to   = args[0];
    String from = args[1];
    String host = args[2];
    Mailer m = new Mailer(host);
    // Debug makes the JavaMail session print its protocol exchange with the server to the console.
    m.setDebug(true);
    m.sendMessage( to, from, "Testing Java mail API", "This is a default message body.");
    }

  /**
   * Read when each send method builds its Session, so changing it affects only later sends.
   */
  boolean debug=false;
  public void setDebug( boolean value) { debug=value; }
  
  /** Create a mailer to send mail through the given smtp host server. */
  public Mailer( String host ) 
    {
    this.host = host;
    }

  /*Send a single message to a single person with a given title and content.
   * @param to A single email address to send the email to.
   * @param from A single email address to send the email from.
   * @param title The subject of the message.
   * @param msgText Normal or html text message.
   */
  public boolean sendMessage(String to,String from,String title,String msgText) 
    {
    System.out.println("SEND MESSAGE  To:"+to+" From: "+from);
    
    Properties props = new Properties();
    props.put("mail.smtp.host",host);
    if(debug) props.put("mail.debug", host);

    // getInstance creates a new session per call rather than sharing the default one, so the
    // current host and debug flag are always used; the null authenticator means no login is
    // offered to the server.
    Session session = Session.getInstance( props, null );
    // This call is what switches the session's protocol tracing on or off.
    session.setDebug(debug);

    try 
      {
      MimeMessage msg = new MimeMessage( session );
      // InternetAddress parses the address when it is built; a malformed sender or recipient
      // throws AddressException, a MessagingException, so the method reports it below and returns
      // false.
      msg.setFrom( new InternetAddress(from) );
      InternetAddress[] address = {new InternetAddress(to)};
      msg.setRecipients( Message.RecipientType.TO, address );
      msg.setSubject( title );
      msg.setSentDate( new Date() );
      // The test is a case-sensitive prefix match: "<HTML>..." or " <html>..." with a leading
      // space is sent as plain text.
      if(msgText.startsWith("<html>")) 
        {
	    System.out.println("SENDING HTML message");
	    msg.setHeader("X-Mailer", "sendhtml");
	    // ByteArrayDataSource encodes the string with the charset named in its content type, so
	    // the HTML is sent as UTF-8 bytes.
	    msg.setDataHandler(new DataHandler( new ByteArrayDataSource(msgText,"text/html; charset=utf-8")));
	    }
      else msg.setText(msgText);
      // Transport.send connects to the host, sends, and closes the connection; if the server
      // rejects some recipients it throws SendFailedException carrying the address lists read
      // below.
      Transport.send(msg);
      return true;
      }
    catch (MessagingException mex) 
      {
      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+
                                mex.getLocalizedMessage()+"<hr>");
      // A MessagingException can link a next exception; the loop visits each link and reports
      // address details for every SendFailedException in the chain.
      Exception ex = mex;
      do {
          if (ex instanceof SendFailedException) 
            {
		    SendFailedException sfex = (SendFailedException)ex;
	    	// Each of the three address arrays can be null and is then skipped; a non-null array
	    	// is joined with a leading space before each entry, so two addresses give " a b".
	    	Address[] invalid = sfex.getInvalidAddresses();
	    	if (invalid != null) 
              {
			  StringBuffer sb=new StringBuffer();
			  if(invalid != null) { for (int i = 0; i < invalid.length; i++) sb.append(" "+invalid[i].toString()); }
              Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);			       
			  }
			Address[] validUnsent = sfex.getValidUnsentAddresses();
			if (validUnsent != null)   
              {
			  StringBuffer sb=new StringBuffer();
			  if(validUnsent != null) { for (int i = 0; i < validUnsent.length; i++) sb.append(" "+validUnsent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);			  
			  }
		    Address[] validSent = sfex.getValidSentAddresses();
		    if (validSent != null)  
			  {
			  StringBuffer sb=new StringBuffer();
			  if(validSent != null) { for (int i = 0; i < validSent.length; i++) sb.append(" "+validSent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);	
			  }
		    }
          // The loop ends when getNextException returns null or when the current link is not a
          // MessagingException and so has no next link.
          if (ex instanceof MessagingException) ex = ((MessagingException)ex).getNextException();
          else ex=null;
	      } while (ex!=null);
      }
    catch (IOException e) { e.printStackTrace(); }
    // Reached only after a caught MessagingException or IOException, so false means the message
    // may not have been sent.
    return false;
	}
  
  

  /**Send a single message with multiple alternative parts, each with the given content.
   * @param to A single email address to send the email to.
   * @param from A single email address to send the email from.
   * @param title The subject of the message.
   * @param msgsText Normal or html text messages.
   */
  public boolean sendMultipartMessage(String to,String from,String title,ArrayList<String> msgsText) 
    {
    System.out.println("SEND MESSAGE  To:"+to+" From: "+from);
    
    Properties props = new Properties();
    props.put("mail.smtp.host",host);
    if(debug) props.put("mail.debug", host);

    Session session = Session.getInstance( props, null );
    session.setDebug(debug);

    try 
      {
      MimeMessage msg = new MimeMessage( session );
      msg.setFrom( new InternetAddress(from) );
      InternetAddress[] address = {new InternetAddress(to)};
      msg.setRecipients( Message.RecipientType.TO, address );
      msg.setSubject( title );
      msg.setSentDate( new Date() );
      
      // Under MIME multipart/alternative, readers show just one part, usually the last one they
      // can render, so the order of msgsText sets which version is preferred.
      Multipart mp = new MimeMultipart("alternative");   //  "alternative" means the parts are related tp the same text but in different formats
      
      // Each string becomes one body part, in list order, with the same HTML-prefix rule as
      // sendMessage.
      for(String msgText:msgsText)
        {
        MimeBodyPart mbp=new MimeBodyPart();
        if(msgText.startsWith("<html>")) 
          {
	      System.out.println("SENDING HTML message");
	      mbp.setHeader("X-Mailer", "sendhtml");
	      // The X-Mailer header is set on this HTML part, not on the whole message as in
	      // sendMessage.
	      mbp.setDataHandler((new DataHandler( new ByteArrayDataSource(msgText,"text/html; charset=utf-8"))));
	      }
        else mbp.setText(msgText,"utf-8");
        mp.addBodyPart(mbp);
        }
      msg.setContent(mp);
      
      // The multipart is set as the whole message content, so no separate body text is sent.
      Transport.send(msg);
      return true;
      }
    catch (MessagingException mex) 
      {
      // Unlike sendMessage, this failure is also printed to the console before the panel shows it.
      System.out.println("EXCEPTION SENDING MESSAGE  To:"+to+" From: "+from);
      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+
                                mex.getLocalizedMessage()+"<hr>");
      Exception ex = mex;
      do {
          if (ex instanceof SendFailedException) 
            {
		    SendFailedException sfex = (SendFailedException)ex;
	    	Address[] invalid = sfex.getInvalidAddresses();
	    	if (invalid != null) 
              {
			  StringBuffer sb=new StringBuffer();
			  if(invalid != null) { for (int i = 0; i < invalid.length; i++) sb.append(" "+invalid[i].toString()); }
              Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);			       
			  }
			Address[] validUnsent = sfex.getValidUnsentAddresses();
			if (validUnsent != null)   
              {
			  StringBuffer sb=new StringBuffer();
			  if(validUnsent != null) { for (int i = 0; i < validUnsent.length; i++) sb.append(" "+validUnsent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);			  
			  }
		    Address[] validSent = sfex.getValidSentAddresses();
		    if (validSent != null)  
			  {
			  StringBuffer sb=new StringBuffer();
			  if(validSent != null) { for (int i = 0; i < validSent.length; i++) sb.append(" "+validSent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);	
			  }
		    }
          if (ex instanceof MessagingException) ex = ((MessagingException)ex).getNextException();
          else ex=null;
	      } while (ex!=null);
      }
    catch (IOException e) { e.printStackTrace(); }
    return false;
	}
  
  
 
    
  /**Send a single message with multiple parts in a default (mixed) multipart, each with the given content.
   * @param to A single email address to send the email to.
   * @param from A single email address to send the email from.
   * @param title The subject of the message.
   * @param msgsText Normal or html text messages.
   */
  public boolean sendMultipartMessageOLD(String to,String from,String title,ArrayList<String> msgsText) 
    {
    System.out.println("SEND MESSAGE  To:"+to+" From: "+from);
    
    Properties props = new Properties();
    props.put("mail.smtp.host",host);
    if(debug) props.put("mail.debug", host);

    Session session = Session.getInstance( props, null );
    session.setDebug(debug);

    try 
      {
      MimeMessage msg = new MimeMessage( session );
      msg.setFrom( new InternetAddress(from) );
      InternetAddress[] address = {new InternetAddress(to)};
      msg.setRecipients( Message.RecipientType.TO, address );
      msg.setSubject( title );
      msg.setSentDate( new Date() );
      
      // With no subtype given, MimeMultipart uses "mixed", so readers show every part in turn
      // instead of picking one.
      Multipart mp = new MimeMultipart();
      
      for(String msgText:msgsText)
        {
        MimeBodyPart mbp=new MimeBodyPart();
        if(msgText.startsWith("<html>")) 
          {
	      System.out.println("SENDING HTML message");
	      mbp.setHeader("X-Mailer", "sendhtml");
	      mbp.setDataHandler(new DataHandler( new ByteArrayDataSource(msgText,"text/html; charset=utf-8")));
	      }
        else mbp.setText(msgText,"utf-8");
        mp.addBodyPart(mbp);
        }
      msg.setContent(mp);
      
      // The send and failure handling match sendMultipartMessage, and only the multipart subtype
      // differs.
      Transport.send(msg);
      return true;
      }
    catch (MessagingException mex) 
      {
      System.out.println("EXCEPTION SENDING MESSAGE  To:"+to+" From: "+from);
      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+
                                mex.getLocalizedMessage()+"<hr>");
      Exception ex = mex;
      do {
          if (ex instanceof SendFailedException) 
            {
		    SendFailedException sfex = (SendFailedException)ex;
	    	Address[] invalid = sfex.getInvalidAddresses();
	    	if (invalid != null) 
              {
			  StringBuffer sb=new StringBuffer();
			  if(invalid != null) { for (int i = 0; i < invalid.length; i++) sb.append(" "+invalid[i].toString()); }
              Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);			       
			  }
			Address[] validUnsent = sfex.getValidUnsentAddresses();
			if (validUnsent != null)   
              {
			  StringBuffer sb=new StringBuffer();
			  if(validUnsent != null) { for (int i = 0; i < validUnsent.length; i++) sb.append(" "+validUnsent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);			  
			  }
		    Address[] validSent = sfex.getValidSentAddresses();
		    if (validSent != null)  
			  {
			  StringBuffer sb=new StringBuffer();
			  if(validSent != null) { for (int i = 0; i < validSent.length; i++) sb.append(" "+validSent[i].toString()); }
              Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);	
			  }
		    }
          if (ex instanceof MessagingException) ex = ((MessagingException)ex).getNextException();
          else ex=null;
	      } while (ex!=null);
      }
    catch (IOException e) { e.printStackTrace(); }
    return false;
	}
  }
