package shop;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;
import pt.elsanor.ci.zas.invokers.Invokers;

public class Shop {

	@AccessControlledForQuerying("audit")
	public int total;

	/** Advised in no build: PolicyTest lists it in advised-joinpoints.txt by hand. */
	public int stock;

	@AccessControlled("enter")
	public Shop() {
	}

	@AccessControlled("pay && !blocked")
	public void pay() {
	}

	@Invokers("shop.Main.checkout(shop.Shop)")
	public void ship() {
	}

	/** Controlled by ShopInvokers through the policy file alone. */
	public void restock() {
	}
}
