package app.location;

import app.lib.support.service.BaseAddressService;

/**
 * Adds nothing; all behaviour comes from BaseAddressService.
 */
public class DefaultAddressService extends BaseAddressService {
}
