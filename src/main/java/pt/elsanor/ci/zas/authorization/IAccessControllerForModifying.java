/*
 * Marker interface that declares no methods, so implementing it adds no behavior.
 */
package pt.elsanor.ci.zas.authorization;

public interface IAccessControllerForModifying {

}
