/*
 * Gives services one place to save products, list them sorted by name or filtered by a name
 * substring, and fetch or delete one by id, all through the Spring Data repository.
 */
package com.tornetia.indentui.dao;

import com.tornetia.indentui.dao.repo.ProductRepository;
import com.tornetia.indentui.model.Product;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ProductDAO {
	
	@Autowired
	private ProductRepository productRepository;
	
	public void insertProduct(Product product) {
		productRepository.save(product);
	}
	
	public List<Product> getProducts(){
		return productRepository.findAllByOrderByName();
	}
	
	public List<Product> getProducts(String name) {
		return productRepository.findAllByNameContainsOrderByName(name);
	}

	public Product getProduct(Long id) {
		// An unknown id gives null, not an exception, so callers must check for null.
		return productRepository.findById(id).orElse(null);
	}

	public void deleteProduct(Long id) {
		productRepository.deleteById(id);
	}

}
