package pt.elsanor.ci.pas;

/**
 * A privilege held by a ZasPrincipal.
 */
public class Privilege {
}
