package app.location;

/**
 * Adds nothing; all behaviour comes from FetchAddressService.
 */
public class DefaultAddressService extends FetchAddressService {
}
