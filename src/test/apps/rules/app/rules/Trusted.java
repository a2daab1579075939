/*
 * An empty type marked privileged, compiled with the other rule-breaking types.
 */
package app.rules;

import pt.elsanor.ci.zas.authorization.Privileged;

@Privileged
public class Trusted {
}
