/*
 * Applies the Logger aspect, unchanged, to the shop test app.
 */
package shop;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.tracing.Logger;

@Aspect
public class ShopLogger extends Logger {
}
