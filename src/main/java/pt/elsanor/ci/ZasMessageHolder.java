package pt.elsanor.ci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.bridge.IMessage;
import org.aspectj.bridge.IMessageHandler;
import org.aspectj.bridge.IMessageHolder;

public class ZasMessageHolder implements IMessageHolder {

	/**
	 * Map that will be saved in a file with all join points advised by
	 * classes extending the AccessController aspect.
	 */
	private Map<String, MessageLine> joinPointsLinesToPrint;
	
	
	/**
	 *  Messages received so far.
	 */
	protected final ArrayList<IMessage> messages;
	
	/**
	 *  Message kinds that are currently ignored.
	 */
	protected final ArrayList<IMessage.Kind> ignoring;

	/**
	 * When handling a message, do we say that we handled it (and thereby stop it being passed down)
	 * or not?
	 */
	protected boolean handleMessageResult;

	/**
	 * Allow someone to intercept all messages that come through us.
	 */
	protected IMessageHandler interceptor;

	public ZasMessageHolder() {
		super();
		// Hashtable rejects null keys; parse never produces a null signature.
		this.joinPointsLinesToPrint = new Hashtable<String, MessageLine>();
		messages = new ArrayList<IMessage>();
		ignoring = new ArrayList<IMessage.Kind>();
		// handleMessage returns this flag unchanged.
		init(false);
	}

	/** 
	 * Creates and initializes a message holder, giving it the
	 * result to return from handleMessage.
	 * False here means tell my handler that I didn't handle it
	 * so let other handlers do so.
	 */
	public ZasMessageHolder(boolean handled) {
		super();
		this.joinPointsLinesToPrint = new Hashtable<String, MessageLine>();
		messages = new ArrayList<IMessage>();
		ignoring = new ArrayList<IMessage.Kind>();
		init(handled);
	}

	/** set result to FALSE - I didn't handle it, let others
		do so too. */
	public void init() {
		init(false);
	}

	/** set the result to the input */
	public void init(boolean handled) {
		this.handleMessageResult = handled;
		if (messages.size() > 0) messages.clear();
		joinPointsLinesToPrint.clear();
		if (ignoring.size() > 0) {
			// Only an ignore on WEAVEINFO survives a reset; other ignored kinds are forgotten.
			boolean ignoringWeaveMessages = isIgnoring(IMessage.WEAVEINFO);
			ignoring.clear();
			if (ignoringWeaveMessages) {
				// we were ignoring weaveinfo messages at the time of the
				// reset
				ignore(IMessage.WEAVEINFO);
			}
		}
		if (interceptor != null)
			interceptor = null;
	}
	
	public void clearMessages() {
		if (messages.size()>0) messages.clear();
	}
	
	public boolean handleMessage(IMessage message) {		
		// The interceptor sees every message first, even null. A true answer skips the null check
		// and recording.
		if (interceptor != null) {
			if (interceptor.handleMessage(message)) {
				return true;
			}
		}
		if (message == null) throw new IllegalArgumentException("null message");
		if (!ignoring.contains(message.getKind())) {
			// Only WEAVEINFO messages are ever stored. Error, abort and fail go to standard error,
			// and other kinds are dropped, so the kind queries below only ever see weave info.
			if (message.getKind().equals(IMessage.WEAVEINFO)) {
				MessageLine line = MessageLine.parse(message.getMessage());
				if (line != null) {
					// An empty signature marks an AccessController message that was not a join
					// point line.
					if (line.getSignature().length() > 0) {
						// A later message with the same signature replaces the earlier entry.
						joinPointsLinesToPrint.put(line.getSignature(), line);
					}					
				}
				// The message is stored even when parse returned null for another aspect.
				messages.add(message);
			} else if (message.getKind().equals(IMessage.ERROR) || message.getKind().equals(IMessage.ABORT) || message.getKind().equals(IMessage.FAIL)) {
				// So that the errors can be read from the console in case of
				// compilation failure
				System.err.println(message);
			}
		}
		return handleMessageResult;
	}

	/** 
	 * Check if we are ignoring messages of a particular kind.
	 * @param kind
	 * @return true if we are ignoring messages of that kind
	 */
	public boolean isIgnoring(IMessage.Kind kind) {
		if (kind == null) return false;
		return (ignoring.contains(kind));
	}

	/** explicitly ignore messages of a particular kind */
	public void ignore(IMessage.Kind kind) {
		if (kind == null) return;
		if (!ignoring.contains(kind)) ignoring.add(kind);
	}

	/** remove explicit ignore messages of a particular kind */
	public void dontIgnore(IMessage.Kind kind) {
		if (kind == null) return;
		ignoring.remove(kind);
	}

	/** does this message list have any messages of the input kind. */
	public boolean hasAnyMessage(IMessage.Kind k, boolean orGreater) {
		if (k == null) {
			if (messages.size() > 0) return true;
			return false;
		}
		if (!orGreater) {
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				// Kinds are compared by identity.
				if (k == (((IMessage) iter.next()).getKind())) return true;
			}			
		} else {
			// must return true if any of the messages are of the same or
			// more relevant kind
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				IMessage m = (IMessage) iter.next();
				// With orGreater, messages whose kind is as severe as k or more are counted.
				if (k.isSameOrLessThan(m.getKind()))
					return true;
			}
		}
		return false;
	}

	/** how many messages of a particular kind? call with null
		to get a total count. */
	public  int numMessages(IMessage.Kind kind, boolean orGreater) {
		if (kind == null) return messages.size();
		int result = 0;
		if (!orGreater) {
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				if (kind == (((IMessage) iter.next()).getKind())) result++;
			}
		} else {
			// must include any messages that are of the same or
			// more relevant kind
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				IMessage m = (IMessage) iter.next();
				if (kind.isSameOrLessThan(m.getKind()))
					result++;
			}
		}
		return result;
	}

	/**
	 * Allows clients to get at the raw message list - doing so
	 * gives you the proviso that you can't manipulate the list
	 * through methods like add() or remove().
	 */
	public List getUnmodifiableListView() {
		return Collections.unmodifiableList(messages);
	}
	
	/**
	 * Writes one "signature=type" line per advised join point, in the Hashtable's unspecified
	 * order.
	 */
	private void printToFile() {
		FileStream fileStream = new FileStream("advised-joinpoints.txt");
		System.out.println(String.valueOf(joinPointsLinesToPrint.size()) + " join points advised by AccessController.");
		Set<String> linesToPrint = joinPointsLinesToPrint.keySet();
		for (String line : linesToPrint) {
			fileStream.write(line + "=" + joinPointsLinesToPrint.get(line).getType() + "\n");
		}
		fileStream.close();
	}
	

	/** 
	 * Return all messages of the input kind - do we treat it as >= ?
	 * If message kind is null, return every message we have.
	 */
	public IMessage[] getMessages(IMessage.Kind kind, boolean orGreater) {
		// Every call, including getErrors and getWarnings, rewrites the file before filtering.
		printToFile();
		if (kind == null) return messages.toArray(IMessage.RA_IMessage);
		ArrayList<IMessage> result = new ArrayList<IMessage>(); 
		if (!orGreater) {
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				IMessage m = (IMessage) iter.next();
				if (kind == m.getKind()) result.add(m);
			}
		} else {
			// must include any messages that are of the same or
			// more relevant kind
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				IMessage m = (IMessage) iter.next();
				if (kind.isSameOrLessThan(m.getKind()))
					result.add(m);
			}
		}
		// When nothing matches, the shared empty array is returned.
		if (result.size() == 0) return IMessage.RA_IMessage;
		return result.toArray(IMessage.RA_IMessage);
	}

	/** all messages of kind error */
	public IMessage[] getErrors() {
		return getMessages(IMessage.ERROR, false);
	}

	public IMessage[] getWarnings() {
		return getMessages(IMessage.WARNING, false);
	}

	/** provide an interceptor to which all messages are delegated */
	public void setInterceptor(IMessageHandler interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	public String toString() {
		if (messages.size() == 0) return "MessageHandler: no messages";
		return "MessageHandler: "+messages;
	}
}
