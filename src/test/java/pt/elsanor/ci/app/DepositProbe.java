package pt.elsanor.ci.app;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/** Another aspect's advice on a join point that the Logger also advises. */
@Aspect
public class DepositProbe {

	@Before("execution(void pt.elsanor.ci.app.Vault.deposit())")
	public void probe() {
		System.out.println("probe <deposit>");
	}
}
