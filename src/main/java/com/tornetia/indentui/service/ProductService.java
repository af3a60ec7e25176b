/*
 * Passes product operations through to ProductDAO and treats deleting a missing id as a no-op. It
 * also copies a product under the first free name of the form "name (n)".
 */
package com.tornetia.indentui.service;

import com.tornetia.indentui.dao.ProductDAO;
import com.tornetia.indentui.model.Product;

import java.util.List;

import javax.validation.ConstraintViolationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class ProductService {

    @Autowired
    private ProductDAO productDao;

    public void insertProduct(Product product) {
	try {
	    productDao.insertProduct(product);
	} catch (ConstraintViolationException e1) {
	    throw e1;
	} catch (DataIntegrityViolationException e2) {
	    throw e2;
	}
    }

    public List<Product> getProducts() {
	return productDao.getProducts();
    }

    public List<Product> getProducts(String name) {
	return productDao.getProducts(name);
    }

    public Product getProduct(Long productId) {
	return productDao.getProduct(productId);
    }

    public void deleteProduct(Long productId) {
	try {
	    productDao.deleteProduct(productId);
	} catch (EmptyResultDataAccessException e) {
	    // Product is not present, so there is nothing to delete
	}
    }

    public void copyProduct(Long productId) {
	// An unknown id makes getProduct return null, so the next line then throws a
	// NullPointerException.
	Product product = productDao.getProduct(productId);
	// With the id cleared, saving stores a new product instead of overwriting the source.
	product.setId(null);
	int attempt = 0;
	// Tries suffixes 1, 2 and so on until no product has exactly that name. The substring search
	// can also return names like "Milk (1) x", so the exact equality check decides. For example,
	// if "Milk (1)" exists, attempt 2 gives "Milk (2)".
	do {
	    attempt++;
	} while (productDao.getProducts(getNewName(product.getName(), attempt)).stream()
		.map(Product::getName).anyMatch(getNewName(product.getName(), attempt)::equals));
	product.setName(getNewName(product.getName(), attempt));
	productDao.insertProduct(product);
    }

    private String getNewName(String name, int attempt) {
	return name + " (" + attempt + ")";
    }

}
