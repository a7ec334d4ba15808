// A small catalogue of gifts, loaded when its classes are empty: one category, one brand and one
// product of it are inactive.
module.exports = async function loadCatalogue() {
  if (await new Parse.Query('ProductCategory').count({ useMasterKey: true })) return;
  const save = (className, fields) => new Parse.Object(className).save(fields, { useMasterKey: true });
  const iceCream = await save('ProductCategory', { Name: 'Ice Cream', isActive: true });
  await save('ProductCategory', { Name: 'Spa', isActive: false });
  const brand = (name, isActive) => save('Brands', {
    name, isActive, productCategoryId: iceCream.id, redemptionLocation: name + ' outlets',
    couponExpireIn: 6, expiryTime: '6 months from purchase',
  });
  const product = (brand, name, price, isActive) => save('Products', {
    name, desc: name + ' from ' + brand.get('name'), price, isActive,
    brandId: brand.id, brandName: brand.get('name'),
  });
  const scoopHouse = await brand('Scoop House', true);
  const frostBite = await brand('Frost Bite', true);
  await brand('Old Cone', false);
  await product(scoopHouse, 'Sundae', 250, true);
  await product(scoopHouse, 'Single Scoop', 100, true);
  await product(scoopHouse, 'Family Pack', 500, false);
  await product(frostBite, 'Cone', 80, true);
};
