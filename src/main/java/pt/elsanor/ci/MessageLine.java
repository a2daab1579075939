package pt.elsanor.ci;

public class MessageLine {
	
	private final static String ADVICE_FROM = "advice from '";
	private final static String ADVISED_BY = "advised by";
	private final static String JOIN_POINT = "Join point '";
	private final static String ACCESS_CONTROLLER_AJ = "(AccessController.java:";
	
	private String signature;
	private String type;
	private String adviceType;
	private String advisorAspect;
	private String abstractAdvisorAspect;
	
	/*
	 * Private constructor - client code must use the parse method.
	 */
	private MessageLine(String aSignature, String aType, String anAdviceType, String anAdvisorAspect, String anAbstractAdvisorAspect) {
		signature = aSignature;
		type = aType;
		adviceType = anAdviceType;
		advisorAspect = anAdvisorAspect;
		abstractAdvisorAspect = anAbstractAdvisorAspect;
	}
	
	/**
	 * Parses the given weave info message and creates the MessageLine object.
	 * This method only parses messages that refer to the AccessController aspect.
	 * @param line Weave info message received from the MessageHandler.
	 * @return MessageLine instance if the message targets the AccessController.
	 * Returns null if the message targets other aspect.
	 */
	public static MessageLine parse(String line) {
		
		// Messages whose advice does not come from the AccessController aspect source yield null.
		if (line.indexOf(ACCESS_CONTROLLER_AJ, Math.max(line.indexOf(ADVISED_BY), 0)) < 0) {
			return null;
		}
		
		String signature = "";
		String type = "";
		String adviceType = "";
		String advisorAspect = "";
		// Other AccessController messages still yield an object, but every parsed field is empty.
		if (line.startsWith(JOIN_POINT)) {
			line = line.substring(JOIN_POINT.length());
			int pos = line.indexOf("(");
			// The join point kind is the text up to the first "(", e.g. "method-execution".
			type = line.substring(0, pos);
			// The signature starts after the first space within the quoted text, or after the "("
			// when that text holds no space.
			int space = line.indexOf(" ");
			line = line.substring((space < 0 || space > line.indexOf("'") ? pos : space) + 1);
			// This stops one character before the quote, which drops the ")" closing the kind. For
			// example, "A.m())'" gives "A.m()".
			pos = line.indexOf("'") - 1;
			signature = line.substring(0, pos);
			// If a message lacks this marker, a space or a quote, substring throws
			// StringIndexOutOfBoundsException.
			pos = line.indexOf(ADVISED_BY);
			line = line.substring(pos);
			pos = ADVISED_BY.length() + 1;
			line = line.substring(pos);
			pos = line.indexOf(" ");
			adviceType = line.substring(0, pos);
			line = line.substring(adviceType.length());
			// The extra 1 skips the space that still precedes "advice from '" once the advice type
			// is cut off.
			pos = ADVICE_FROM.length() + 1;
			line = line.substring(pos);
			pos = line.indexOf("'");
			advisorAspect = line.substring(0, pos);
		}	
		
		// This is always the same class name, whatever aspect the message names.
		final String abstractAdvisorAspect = "pt.elsanor.ci.zas.authorization.AccessController";
		return new MessageLine(signature, type, adviceType, advisorAspect, abstractAdvisorAspect);
		
	}

	public String getAbstractAdvisorAspect() {
		return abstractAdvisorAspect;
	}

	public String getAdviceType() {
		return adviceType;
	}

	public String getAdvisorAspect() {
		return advisorAspect;
	}

	public String getSignature() {
		return signature;
	}

	public String getType() {
		return type;
	}
	
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(adviceType)).append(":").
						append(signature).append(":").
						append(advisorAspect).append(":").
						append(abstractAdvisorAspect).toString();					
	}
	
	
	/**
	 * Equality and hash use only the signature, matching the holder's map, which is keyed by
	 * signature.
	 */
	@Override
	public int hashCode() {
		return signature.hashCode();
	}
	
	
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof MessageLine)) return false;
		return signature.equals(((MessageLine)other).signature);
	}
}
