/*
 * The overridden pointcut selects each call to Shop.restock(), which carries no annotation of its
 * own.
 */
package shop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import pt.elsanor.ci.zas.invokers.InvokersController;

@Aspect
public class ShopInvokers extends InvokersController {

	@Override
	@Pointcut("call(void shop.Shop.restock())")
	public void invokersResourcesSpecification() {
	}
}
